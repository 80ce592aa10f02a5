package com.bellavel.storm.codigotxs;

public class STORMVentanillaException extends Exception {

    public STORMVentanillaException(String mensaje) {
        super(mensaje);
    }
}
