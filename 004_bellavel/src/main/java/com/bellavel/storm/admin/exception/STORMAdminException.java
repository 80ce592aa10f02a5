package com.bellavel.storm.admin.exception;

public class STORMAdminException extends Exception {

    public STORMAdminException(String mensaje) {
        super(mensaje);
    }

    public STORMAdminException(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }
}
