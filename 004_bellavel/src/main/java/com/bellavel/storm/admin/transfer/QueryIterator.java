package com.bellavel.storm.admin.transfer;

/**
 * El iterador de com.bellavel.storm.db.transfer con la excepcion de este paquete.
 */
public class QueryIterator {

    private com.bellavel.storm.db.transfer.QueryIterator base;

    QueryIterator(com.bellavel.storm.db.transfer.QueryIterator base) {
        this.base = base;
    }

    public boolean goNext() {
        return base.goNext();
    }

    public String getColumnData(String columna) throws QueryIteratorException {
        try {
            return base.getColumnData(columna);
        } catch (com.bellavel.storm.db.transfer.QueryIteratorException e) {
            throw new QueryIteratorException(e.getMessage());
        }
    }
}
