package com.bellavel.storm.db.transfer;

public class QueryIteratorException extends Exception {

    public QueryIteratorException(String mensaje) {
        super(mensaje);
    }
}
