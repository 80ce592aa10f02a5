package com.bellavel.stormserver.componentes.modelo.beans;

import java.util.ArrayList;

/**
 * Informe del modelo relacional (XML de configuracion del modelo): nombre, codigo, esquema destino
 * y sus formatos.
 */
public class Informe {

    private String nombre;
    private int codigo;
    private String esquemaDestino;
    private ArrayList<Formato> fmts = new ArrayList<Formato>();

    public Informe() {
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getEsquemaDestino() {
        return esquemaDestino;
    }

    public void setEsquemaDestino(String esquemaDestino) {
        this.esquemaDestino = esquemaDestino;
    }

    public ArrayList<Formato> getFmts() {
        return fmts;
    }
}
