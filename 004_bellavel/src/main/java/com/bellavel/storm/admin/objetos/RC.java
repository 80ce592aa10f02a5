package com.bellavel.storm.admin.objetos;

import java.io.Serializable;

public class RC implements Serializable{
    private int renglon;
    private int columna;
    private static final long serialVersionUID = 1L;

    public int getRenglon() {
        return renglon;
    }

    public void setRenglon(int renglon) {
        this.renglon = renglon;
    }

    public int getColumna() {
        return columna;
    }

    public void setColumna(int columna) {
        this.columna = columna;
    }
}
