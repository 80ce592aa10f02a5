package com.bellavel.storm.admin.entidades;

import java.io.Serializable;

/**
 * Periodicidad (STR_GRL_PERIODICIDAD).
 */
public class Periodicidad implements Serializable {

    private static final long serialVersionUID = 1L;

    private String strCodPer;
    private String strDesPer;

    public Periodicidad() {
    }

    public String getStrCodPer() {
        return strCodPer;
    }

    public void setStrCodPer(String strCodPer) {
        this.strCodPer = strCodPer;
    }

    public String getStrDesPer() {
        return strDesPer;
    }

    public void setStrDesPer(String strDesPer) {
        this.strDesPer = strDesPer;
    }
}
