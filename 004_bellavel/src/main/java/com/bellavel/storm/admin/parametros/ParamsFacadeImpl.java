package com.bellavel.storm.admin.parametros;

import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.entidades.StandardParam;
import com.bellavel.storm.admin.exception.STORMAdminException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Parametros de las listas (STR_TRA_LISTPARAM).
 */
public class ParamsFacadeImpl {

    private DBManager manager;

    public ParamsFacadeImpl() {
        manager = new DBManager(null);
    }

    public DBManager getManager() {
        return manager;
    }

    public void setManager(DBManager manager) {
        this.manager = manager;
    }

    /**
     * El parametro de la lista, o null si no existe.
     */
    public StandardParam recuperarStandardParam(String codLis, String codPar) throws STORMAdminException {
        try {
            PreparedStatement ps = manager.getConexion().prepareStatement(
                    "SELECT strcodlis, strcodpar, strnompar FROM STR_TRA_LISTPARAM WHERE strcodlis = ? AND strcodpar = ?");
            try {
                ps.setString(1, codLis);
                ps.setString(2, codPar);
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                StandardParam param = new StandardParam();
                param.setStrCodLis(rs.getString(1));
                param.setStrCodPar(rs.getString(2));
                param.setStrNomPar(rs.getString(3));
                return param;
            } finally {
                ps.close();
            }
        } catch (SQLException exc) {
            throw new STORMAdminException("Error general en la DB : " + exc.getMessage(), exc);
        }
    }
}
