package com.bellavel.storm.db.transfer;

import com.bellavel.storm.db.FreeResult;
import java.util.ArrayList;

/**
 * Fila actual de un FreeResult; las columnas se buscan por nombre sin
 * importar mayusculas.
 */
public class QueryIterator {

    private ArrayList encabezados;
    private ArrayList filas;
    private int actual = -1;

    public QueryIterator(FreeResult resultado) {
        this.encabezados = resultado.getEncabezados();
        this.filas = resultado.getDatosFila();
    }

    public boolean goNext() {
        if (actual + 1 < filas.size()) {
            actual++;
            return true;
        }
        actual = filas.size();
        return false;
    }

    public String getColumnData(String columna) throws QueryIteratorException {
        if (actual < 0 || actual >= filas.size()) {
            throw new QueryIteratorException("No hay una fila actual");
        }
        for (int i = 0; i < encabezados.size(); i++) {
            if (String.valueOf(encabezados.get(i)).equalsIgnoreCase(columna)) {
                Object valor = ((ArrayList) filas.get(actual)).get(i);
                return valor == null ? null : valor.toString();
            }
        }
        throw new QueryIteratorException("No existe la columna " + columna);
    }
}
