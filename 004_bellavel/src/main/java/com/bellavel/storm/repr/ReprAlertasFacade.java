package com.bellavel.storm.repr;

import com.bellavel.storm.db.DBManager;
import com.bellavel.storm.repr.beans.SubtareaAlerta;
import com.bellavel.storm.repr.beans.TareaAlerta;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Tareas de reprocesamiento de alertas e indicadores (STR_CTL_REPR) y sus subtareas, una por envio
 * (STR_TRA_PRC_ALERTA). No confirma transacciones: lo hace quien la usa.
 */
public class ReprAlertasFacade {

    /** Subtarea tomada por una cola. */
    public static final int SUBTAREA_EN_PROCESO = 2;
    public static final int SUBTAREA_CORRECTA = 3;
    public static final int SUBTAREA_CON_ERROR = 4;
    /** Tarea creada, con subtareas pendientes. */
    public static final int TAREA_EN_PROCESO = 2;
    /** Tarea sin subtareas pendientes. */
    public static final int TAREA_PROCESADA = 3;

    private DBManager manager;

    public ReprAlertasFacade(Connection conexion) {
        manager = new DBManager(conexion);
    }

    public DBManager getManager() {
        return manager;
    }

    public SubtareaAlerta recuperarSubtareaAlertasIndPorId(String subPrId) throws Exception {
        PreparedStatement ps = manager.getConexion().prepareStatement(
                "SELECT strsubprid, strreprid, strsecuencia, strestado FROM STR_TRA_PRC_ALERTA WHERE strsubprid = ?");
        try {
            ps.setString(1, subPrId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                throw new Exception("No existe la subtarea de alertas " + subPrId);
            }
            SubtareaAlerta sub = new SubtareaAlerta();
            sub.setSubPrId(rs.getString(1));
            sub.setReprId(rs.getString(2));
            sub.setSecuencia(rs.getString(3));
            sub.setEstado(rs.getInt(4));
            return sub;
        } finally {
            ps.close();
        }
    }

    public void actualizarSubtareaAlertasInd(SubtareaAlerta sub) throws Exception {
        actualizar("UPDATE STR_TRA_PRC_ALERTA SET strestado = ? WHERE strsubprid = ?", sub.getEstado(), sub.getSubPrId());
    }

    public TareaAlerta recuperarTareaAlertasIndPorId(String reprId) throws Exception {
        PreparedStatement ps = manager.getConexion().prepareStatement(
                "SELECT strreprid, strfecrec, strconf, strestado FROM STR_CTL_REPR WHERE strreprid = ?");
        try {
            ps.setString(1, reprId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                throw new Exception("No existe la tarea de alertas " + reprId);
            }
            TareaAlerta tarea = new TareaAlerta();
            tarea.setReprId(rs.getString(1));
            tarea.setFecRec(rs.getString(2));
            tarea.setConf(rs.getString(3));
            tarea.setEstado(rs.getInt(4));
            return tarea;
        } finally {
            ps.close();
        }
    }

    public void actualizarTareaAlertasInd(TareaAlerta tarea) throws Exception {
        actualizar("UPDATE STR_CTL_REPR SET strestado = ? WHERE strreprid = ?", tarea.getEstado(), tarea.getReprId());
    }

    private void actualizar(String sql, int estado, String id) throws Exception {
        PreparedStatement ps = manager.getConexion().prepareStatement(sql);
        try {
            ps.setInt(1, estado);
            ps.setString(2, id);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
