package com.bellavel.storm.admin.entidades;

import java.io.Serializable;

/**
 * Columna de un formato (STR_GRL_COLUMNAS); StrColObl es S/N.
 */
public class Columna implements Serializable {

    private static final long serialVersionUID = 1L;

    private String strCodFor;
    private String strCodCol;
    private String strNomCol;
    private String strColObl;

    public Columna() {
    }

    public String getStrCodFor() {
        return strCodFor;
    }

    public void setStrCodFor(String strCodFor) {
        this.strCodFor = strCodFor;
    }

    public String getStrCodCol() {
        return strCodCol;
    }

    public void setStrCodCol(String strCodCol) {
        this.strCodCol = strCodCol;
    }

    public String getStrNomCol() {
        return strNomCol;
    }

    public void setStrNomCol(String strNomCol) {
        this.strNomCol = strNomCol;
    }

    public String getStrColObl() {
        return strColObl;
    }

    public void setStrColObl(String strColObl) {
        this.strColObl = strColObl;
    }
}
