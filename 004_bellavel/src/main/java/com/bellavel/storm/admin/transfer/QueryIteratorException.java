package com.bellavel.storm.admin.transfer;

public class QueryIteratorException extends Exception {

    public QueryIteratorException(String mensaje) {
        super(mensaje);
    }
}
