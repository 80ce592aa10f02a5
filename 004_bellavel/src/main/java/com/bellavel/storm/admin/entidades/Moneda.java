package com.bellavel.storm.admin.entidades;

import java.io.Serializable;

/**
 * Moneda (STR_GRL_MONEDAS).
 */
public class Moneda implements Serializable {

    private static final long serialVersionUID = 1L;

    private String strcodmon;
    private String strdesmon;

    public Moneda() {
    }

    public String getStrcodmon() {
        return strcodmon;
    }

    public void setStrcodmon(String strcodmon) {
        this.strcodmon = strcodmon;
    }

    public String getStrdesmon() {
        return strdesmon;
    }

    public void setStrdesmon(String strdesmon) {
        this.strdesmon = strdesmon;
    }
}
