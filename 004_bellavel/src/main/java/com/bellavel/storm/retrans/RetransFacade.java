package com.bellavel.storm.retrans;

import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;

/**
 * This Facade encapsulates several methods of the component of Retransmicion (FTO MOD).
*/
public interface RetransFacade {
	/**
	 * Move a set of reports (the ones specified by codigoTxsIds) from the FTO 
	 * and IND tables to the MOD tables.
	 * @param codigoTxsIds
	 * @throws RetransException
	 */
    public void moverRendicion(CodigoTxsPK codigoTxsIds) throws RetransException;
}
