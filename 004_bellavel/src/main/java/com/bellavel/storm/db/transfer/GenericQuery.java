package com.bellavel.storm.db.transfer;

import com.bellavel.storm.db.FreeResult;

/**
 * Recorre el resultado de una consulta fila por fila.
 */
public class GenericQuery {

    private FreeResult resultado;

    public GenericQuery(FreeResult resultado) {
        this.resultado = resultado;
    }

    public QueryIterator iterator() {
        return new QueryIterator(resultado);
    }
}
