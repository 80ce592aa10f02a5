/*
 * Declares two lookups: one Autoriza found by three string keys, and an untyped list found by
 * strnitso. Both fail with STORMVentanillaException.
 */
package com.bellavel.storm.autoriza;

import com.bellavel.storm.codigotxs.STORMVentanillaException;

import java.util.ArrayList;

public interface AutorizaFacade {
    public Autoriza recuperarAutoriza(String strcotiin, String strfecbal, String strnitso )throws STORMVentanillaException;
    public ArrayList recuperarAutorizaRetransmisionByNitso(String strnitso) throws STORMVentanillaException;
}
