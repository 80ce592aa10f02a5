package com.bellavel.storm.retrans;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * This Facade encapsulates several methods of the component of Retransmicion (FTO MOD).
 */
public class RetransFacadeImpl implements RetransFacade {
    Contexto contexto;

    //c'tor
    public RetransFacadeImpl(Contexto c) {
        contexto = c;
    }

    /**
     * {@inheritDoc}
     */
    public void moverRendicion(CodigoTxsPK codigoTxsIds) throws RetransException {

        // Any failure in reading, copying or deleting surfaces as RetransException, carrying only
        // the message text.
        try {
            TransaccionFtoComp transFtoComp = new TransaccionFtoComp(contexto);
            ArrayList transFto = transFtoComp.recuperarTransaccionFtoPorTxs(codigoTxsIds);
            ListIterator iterTrans = transFto.listIterator();

            // Both lists are read before any delete, so the copies reflect the rows as they first
            // stood.
            ArrayList transInd = transFtoComp.recuperarTransaccionIndPorTxs(codigoTxsIds);
            ListIterator iterTransInd = transInd.listIterator();

            //obtengo todos los valores modificados para poder borrarlos despues
            while (iterTrans.hasNext()) {
                TransaccionFto currentTrans = (TransaccionFto) iterTrans.next();
                // Each row is copied before the delete; a failing copy throws before
                // borrarTransaccionFtoTxs runs.
                transFtoComp.crearModTransFto(currentTrans);
            }

            //todos los valores modificados se borran
            transFtoComp.borrarTransaccionFtoTxs(codigoTxsIds);

            // IND rows move only after the FTO delete has succeeded.
            while (iterTransInd.hasNext()) {
                TransaccionInd currentTransInd = (TransaccionInd) iterTransInd.next();
                transFtoComp.crearModTransInd(currentTransInd);
            }

            //todos los valores modificados se borran
            transFtoComp.borrarTransaccionIndTxs(codigoTxsIds);



        } catch (Exception ex) {
            throw new RetransException("Error al intentar mover la rendicion : " + ex.getMessage());
        }


    }
}
