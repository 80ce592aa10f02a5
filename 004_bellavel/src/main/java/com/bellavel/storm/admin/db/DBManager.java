package com.bellavel.storm.admin.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBManager extends com.bellavel.storm.db.DBManager {

    public DBManager(Connection conexion) {
        super(conexion);
    }

    @Override
    public FreeResult consultar(String query) throws SQLException {
        return (FreeResult) super.consultar(query);
    }

    @Override
    public FreeResult consultar(String query, List parametros) throws SQLException {
        return (FreeResult) super.consultar(query, parametros);
    }

    @Override
    protected FreeResult crearResultado(ArrayList encabezados, ArrayList filas) {
        return new FreeResult(encabezados, filas);
    }
}
