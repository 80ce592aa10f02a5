/*
 * Plain holder of four int coordinates whose only behavior is a compact text form.
 */
package com.bellavel.storm.admin.objetos;

public class IFBC{
    private int informe;
    private int formato;
    private int bloque;
    private int columna;

    /**
     * Prefixes each value with its letter: informe 1, formato 2, bloque 3 and columna 4 give
     * "(I1,F2,B3,C4)"; an object never set prints "(I0,F0,B0,C0)".
     */
    public String toString(){
        return "(I" + getInforme() + ",F" + getFormato() + ",B"
                + getBloque() + ",C" + getColumna() + ")";
    }

    public int getInforme() {
        return informe;
    }

    public void setInforme(int informe) {
        this.informe = informe;
    }

    public int getFormato() {
        return formato;
    }

    public void setFormato(int formato) {
        this.formato = formato;
    }

    public int getBloque() {
        return bloque;
    }

    public void setBloque(int bloque) {
        this.bloque = bloque;
    }

    public int getColumna() {
        return columna;
    }

    public void setColumna(int columna) {
        this.columna = columna;
    }
}
