package com.bellavel.storm.admin.formulas;

import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.aplica.AplicaFormulaFacadeImpl;
import com.bellavel.storm.admin.entidades.Formula;
import com.bellavel.storm.admin.exception.STORMAdminException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Formulas (STR_GRL_FORMULAS) por su llave.
 */
public class FormulaFacadeImpl {

    private DBManager manager;

    public FormulaFacadeImpl() {
        manager = new DBManager(null);
    }

    public DBManager getManager() {
        return manager;
    }

    public void setManager(DBManager manager) {
        this.manager = manager;
    }

    /**
     * La formula con el tipo y el codigo de llave, o null si no existe.
     */
    public Formula recuperarFormula(Formula llave) throws STORMAdminException {
        try {
            PreparedStatement ps = manager.getConexion().prepareStatement(
                    "SELECT strcotifo, strcodefo, strtipind, strdedefo, strdeffor, strexpind, strestfor, strexdefo,"
                    + " straplsrv, straplvar, strcodfor, strcounca, straplbl, strlanguage"
                    + " FROM STR_GRL_FORMULAS WHERE strcotifo = ? AND strcodefo = ?");
            try {
                ps.setString(1, llave.getStrCoTiFo());
                ps.setString(2, llave.getStrCoDeFo());
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                return AplicaFormulaFacadeImpl.leerFormula(rs);
            } finally {
                ps.close();
            }
        } catch (SQLException exc) {
            throw new STORMAdminException("Error general en la DB : " + exc.getMessage(), exc);
        }
    }
}
