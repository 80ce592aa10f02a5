package com.bellavel.storm.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Ejecuta consultas sobre una conexion que entrega quien lo usa; nunca abre
 * ni confirma transacciones por si mismo.
 */
public class DBManager {

    private Connection conexion;
    private Statement comandos;

    public DBManager() {
        super();
    }

    public DBManager(Connection conexion) {
        this();
        setConexion(conexion);
    }

    public FreeResult consultar(String query) throws SQLException {
        if (comandos == null || comandos.isClosed()) {
            comandos = conexion.createStatement();
        }
        return leer(comandos.executeQuery(query));
    }

    /**
     * La misma consulta con sus valores como parametros, uno por cada ? en orden.
     */
    public FreeResult consultar(String query, List parametros) throws SQLException {
        PreparedStatement ps = conexion.prepareStatement(query);
        try {
            for (int i = 0; i < parametros.size(); i++) {
                ps.setObject(i + 1, parametros.get(i));
            }
            return leer(ps.executeQuery());
        } finally {
            ps.close();
        }
    }

    private FreeResult leer(ResultSet rs) throws SQLException {
        ArrayList encabezados = new ArrayList();
        ArrayList filas = new ArrayList();
        try {
            ResultSetMetaData md = rs.getMetaData();
            int columnas = md.getColumnCount();
            for (int i = 1; i <= columnas; i++) {
                encabezados.add(md.getColumnLabel(i));
            }
            while (rs.next()) {
                ArrayList fila = new ArrayList(columnas);
                for (int i = 1; i <= columnas; i++) {
                    fila.add(rs.getString(i));
                }
                filas.add(fila);
            }
        } finally {
            rs.close();
        }
        return crearResultado(encabezados, filas);
    }

    protected FreeResult crearResultado(ArrayList encabezados, ArrayList filas) {
        return new FreeResult(encabezados, filas);
    }

    public void setConexion(Connection conexion) {
        if (comandos != null) {
            try {
                comandos.close();
            } catch (SQLException e) {
                // la sentencia pertenecia a la conexion anterior
            }
            comandos = null;
        }
        this.conexion = conexion;
    }

    public Connection getConexion() {
        return conexion;
    }

    public Statement getComandos() {
        return comandos;
    }

    public void cerrarComandos() throws SQLException {
        if (comandos != null) {
            Statement st = comandos;
            comandos = null;
            st.close();
        }
    }

    public void cerrarRecursos() {
        try {
            cerrarComandos();
        } catch (SQLException e) {
            // se cierra la conexion de todos modos
        }
        try {
            if (conexion != null) {
                conexion.close();
            }
        } catch (SQLException e) {
            // nada que hacer
        }
    }
}
