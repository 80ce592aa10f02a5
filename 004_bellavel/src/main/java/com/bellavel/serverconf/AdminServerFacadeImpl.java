package com.bellavel.serverconf;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.entidades.Cola;
import com.bellavel.serverconf.entidades.Servidor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Servidores (STR_GRL_SERVIDORES) y colas (STR_TRA_COLAS) sobre la conexion
 * que el llamador pone en getManager().
 */
public class AdminServerFacadeImpl {

    private static final String SELECT_COLA = "SELECT ID_COLA, ID_SERVIDOR, NOMBRE, ESTADO, STRTIPCOL, ID_TIPO_PROC, FECHA_LIMITE FROM STR_TRA_COLAS ";

    private DBManager manager;

    public AdminServerFacadeImpl() {
        manager = new DBManager();
    }

    public DBManager getManager() {
        return manager;
    }

    public void setManager(DBManager manager) {
        this.manager = manager;
    }

    public Servidor recuperarServidor(String idServidor) throws SQLException {
        PreparedStatement ps = manager.getConexion().prepareStatement(
                "SELECT ID_SERVIDOR, NOMBRE, IP, ESTADO FROM STR_GRL_SERVIDORES WHERE ID_SERVIDOR = ?");
        try {
            ps.setInt(1, Integer.parseInt(idServidor.trim()));
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Servidor servidor = new Servidor();
            servidor.setIdServidor(rs.getString(1));
            servidor.setNombre(rs.getString(2));
            servidor.setIp(rs.getString(3));
            servidor.setEstado(rs.getString(4));
            return servidor;
        } finally {
            ps.close();
        }
    }

    public void actualizarEstadoServidor(String idServidor, boolean activo) throws SQLException {
        actualizar("UPDATE STR_GRL_SERVIDORES SET ESTADO = ? WHERE ID_SERVIDOR = ?", activo ? "1" : "0", idServidor);
    }

    public ArrayList recuperarColasPorActividad(String idServidor, boolean activa) throws SQLException {
        PreparedStatement ps = manager.getConexion().prepareStatement(
                SELECT_COLA + "WHERE ID_SERVIDOR = ? AND ESTADO = ? ORDER BY ID_COLA");
        try {
            ps.setInt(1, Integer.parseInt(idServidor.trim()));
            ps.setString(2, activa ? "1" : "0");
            ArrayList colas = new ArrayList();
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                colas.add(leerCola(rs));
            }
            return colas;
        } finally {
            ps.close();
        }
    }

    public Cola recuperarCola(String idCola) throws SQLException {
        PreparedStatement ps = manager.getConexion().prepareStatement(SELECT_COLA + "WHERE ID_COLA = ?");
        try {
            ps.setInt(1, Integer.parseInt(idCola.trim()));
            ResultSet rs = ps.executeQuery();
            return rs.next() ? leerCola(rs) : null;
        } finally {
            ps.close();
        }
    }

    public void actualizarEstado(String idCola, boolean activa) throws SQLException {
        actualizar("UPDATE STR_TRA_COLAS SET ESTADO = ? WHERE ID_COLA = ?", activa ? "1" : "0", idCola);
    }

    public void desactivarColasPorServidor(String idServidor) throws SQLException {
        actualizar("UPDATE STR_TRA_COLAS SET ESTADO = ? WHERE ID_SERVIDOR = ?", "0", idServidor);
    }

    private Cola leerCola(ResultSet rs) throws SQLException {
        Cola cola = new Cola();
        cola.setIdCola(rs.getString(1));
        cola.setIdServidor(rs.getString(2));
        cola.setNombre(rs.getString(3));
        cola.setEstado(rs.getString(4));
        cola.setTipoCola(rs.getString(5));
        cola.setIdTipoProc(rs.getString(6));
        Timestamp limite = rs.getTimestamp(7);
        cola.setFechaLimite(limite == null ? null : limite.toString());
        return cola;
    }

    private void actualizar(String sql, String estado, String id) throws SQLException {
        Connection con = manager.getConexion();
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            ps.setString(1, estado);
            ps.setInt(2, Integer.parseInt(id.trim()));
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        if (!con.getAutoCommit()) {
            con.commit();
        }
    }
}
