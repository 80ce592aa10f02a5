package com.bellavel.conexiondb;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Expresion de validacion de celdas. Tipo 1 = caracteres permitidos, tipo 2 = formato del valor;
 * el id es el que la celda lleva en strformat.
 */
public class ExpresionesVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int stridexp;
    private int strtipo;
    private String strdescripcion;
    private Pattern strexpresion;

    public ExpresionesVO() {
    }

    public int getStridexp() {
        return stridexp;
    }

    public void setStridexp(int stridexp) {
        this.stridexp = stridexp;
    }

    public int getStrtipo() {
        return strtipo;
    }

    public void setStrtipo(int strtipo) {
        this.strtipo = strtipo;
    }

    public String getStrdescripcion() {
        return strdescripcion;
    }

    public void setStrdescripcion(String strdescripcion) {
        this.strdescripcion = strdescripcion;
    }

    public Pattern getStrexpresion() {
        return strexpresion;
    }

    /**
     * Guarda la expresion ya compilada.
     */
    public void setStrexpresion(String strexpresion) {
        this.strexpresion = Pattern.compile(strexpresion);
    }
}
