/*
 * Moves one rendition, identified by its transaction key, by calling four TransaccionFtoComp
 * operations on the context given at construction, in a fixed order where each insert call comes
 * before its delete call. Any failure becomes a RetransException.
 */
package com.bellavel.storm.retrans;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;

public class RetransFacadeImpl implements RetransFacade{
    Contexto contexto;
    public RetransFacadeImpl(Contexto ctx) {
        this.contexto = ctx;
    }

    @Override
    public void moverRendicion(CodigoTxsPK pkTxs) throws RetransException {
        try {
            TransaccionFtoComp tComp = new TransaccionFtoComp(contexto);
            tComp.insertFromTraFt1ToModFt1(pkTxs);
            tComp.borrarTransaccionFtoTxs(pkTxs);
            tComp.insertFromTraIndToModInd(pkTxs);
            tComp.borrarTransaccionIndTxs(pkTxs);
        } catch (Exception ex) {
            // The new exception carries only the original message text, so callers see one
            // exception type whatever failed.
            throw new RetransException("Error al intentar mover la rendicion : "+ex.getMessage());
        }
    }
}
