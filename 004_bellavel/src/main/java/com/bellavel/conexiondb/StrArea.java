package com.bellavel.conexiondb;

/**
 * Area de la entidad: codigo y nombre (el nombre es lo que muestra una lista).
 */
public class StrArea {

    private int strcodare;
    private String strnomare;

    public StrArea() {
    }

    public int getStrcodare() {
        return strcodare;
    }

    public void setStrcodare(int strcodare) {
        this.strcodare = strcodare;
    }

    public String getStrnomare() {
        return strnomare;
    }

    public void setStrnomare(String strnomare) {
        this.strnomare = strnomare;
    }

    @Override
    public String toString() {
        return strnomare;
    }
}
