package com.bellavel.storm.mapping;

/**
 * Columna de la tabla relacional a la que va una columna del formato.
 */
public class ColMapping {

    private int codCol;
    private String tblCol;

    public ColMapping(int codCol, String tblCol) {
        this.codCol = codCol;
        this.tblCol = tblCol;
    }

    public int getCodCol() {
        return codCol;
    }

    public String getTblCol() {
        return tblCol;
    }
}
