package com.bellavel.validacion;

/**
 * Descripcion de un campo de un registro: su tramo [begin, end) en una linea de ancho fijo y su
 * nombre de atributo SAX.
 */
public class VAtributo {

    private final int longitud;
    private final int begin;
    private final int end;
    private final String tipoDato;
    private final String nombre;
    private final String type;
    private final boolean obligatorio;

    public VAtributo(int longitud, int begin, int end, String tipoDato, String nombre, String type, boolean obligatorio) {
        this.longitud = longitud;
        this.begin = begin;
        this.end = end;
        this.tipoDato = tipoDato;
        this.nombre = nombre;
        this.type = type;
        this.obligatorio = obligatorio;
    }

    public int getLongitud() {
        return longitud;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public String getTipoDato() {
        return tipoDato;
    }

    public String getNombre() {
        return nombre;
    }

    public String getType() {
        return type;
    }

    public boolean isObligatorio() {
        return obligatorio;
    }
}
