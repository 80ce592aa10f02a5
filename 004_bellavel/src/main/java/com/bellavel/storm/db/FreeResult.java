package com.bellavel.storm.db;

import java.util.ArrayList;

/**
 * Resultado de una consulta: nombres de columna y filas (cada fila una lista
 * de textos, null para los valores nulos).
 */
public class FreeResult {

    private ArrayList encabezados;
    private ArrayList datosFila;

    public FreeResult(ArrayList encabezados, ArrayList datosFila) {
        this.encabezados = encabezados;
        this.datosFila = datosFila;
    }

    public ArrayList getEncabezados() {
        return encabezados;
    }

    public ArrayList getDatosFila() {
        return datosFila;
    }
}
