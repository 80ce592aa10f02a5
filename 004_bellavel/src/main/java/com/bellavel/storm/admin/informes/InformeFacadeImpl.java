package com.bellavel.storm.admin.informes;

import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.exception.STORMAdminException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Tipos de informe (STR_GRL_INFORMES).
 */
public class InformeFacadeImpl {

    private DBManager manager;

    public InformeFacadeImpl() {
        manager = new DBManager(null);
    }

    public DBManager getManager() {
        return manager;
    }

    public void setManager(DBManager manager) {
        this.manager = manager;
    }

    /**
     * El informe con ese codigo, o null si no existe.
     */
    public Informe recuperarInforme(String cotiin) throws STORMAdminException {
        try {
            PreparedStatement ps = manager.getConexion().prepareStatement(
                    "SELECT strcotiin, strnotiin, strrel FROM STR_GRL_INFORMES WHERE strcotiin = ?");
            try {
                ps.setString(1, cotiin);
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                Informe informe = new Informe();
                informe.setStrCotiin(rs.getString(1));
                informe.setStrNotiin(rs.getString(2));
                informe.setStrRel(rs.getString(3));
                return informe;
            } finally {
                ps.close();
            }
        } catch (SQLException exc) {
            throw new STORMAdminException("Error general en la DB : " + exc.getMessage(), exc);
        }
    }
}
