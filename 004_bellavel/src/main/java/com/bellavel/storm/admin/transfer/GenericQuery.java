package com.bellavel.storm.admin.transfer;

import com.bellavel.storm.admin.db.FreeResult;

public class GenericQuery {

    private FreeResult resultado;

    public GenericQuery(FreeResult resultado) {
        this.resultado = resultado;
    }

    public QueryIterator iterator() {
        return new QueryIterator(new com.bellavel.storm.db.transfer.QueryIterator(resultado));
    }
}
