package com.bellavel.storm.admin.entidades;

import java.io.Serializable;

/**
 * Parametro de una lista (STR_TRA_LISTPARAM).
 */
public class StandardParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String strCodLis;
    private String strCodPar;
    private String strNomPar;

    public StandardParam() {
    }

    public String getStrCodLis() {
        return strCodLis;
    }

    public void setStrCodLis(String strCodLis) {
        this.strCodLis = strCodLis;
    }

    public String getStrCodPar() {
        return strCodPar;
    }

    public void setStrCodPar(String strCodPar) {
        this.strCodPar = strCodPar;
    }

    public String getStrNomPar() {
        return strNomPar;
    }

    public void setStrNomPar(String strNomPar) {
        this.strNomPar = strNomPar;
    }
}
