/*
 * Stores a filing number and filing date on str_ctl_reg2_recibi rows, using a connection drawn
 * from the Contexto given at construction and a prepared statement that is closed in finally.
 */
package com.bellavel.stormserver.componentes.reprconf.reg2recibi;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.stormserver.component.base.Contexto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Reg2RecibiComp {

    /**
     * Variable privada que encapsula referencia al contexto
     */
    private Contexto ctx;

    /**
     * Método constructor del componente.
     */
    public Reg2RecibiComp(Contexto c) {
        ctx = c;
    }

    public void actualizarRadicacionReg2Recibi(String secuencia, String numRad, String fecRad) throws Exception {
        try {
            Connection con = null;
            DBManager manager = new DBManager();
            con = ctx.getConnection();
            manager.setConexion(con);
            StringBuffer sql = new StringBuffer();
            sql.append("UPDATE str_ctl_reg2_recibi SET strnumrad = ?, strfecrad = ? WHERE ");
            // secuencia is matched against strindrec, so every row with that value is updated, and
            // no matching row is not treated as an error. A SQLException is printed and rethrown
            // wrapped in a plain Exception.
            sql.append("strindrec = ?");
            java.sql.PreparedStatement stmt = manager.getConexion().prepareStatement(sql.toString());
            try {
                stmt.setString(1, numRad);
                stmt.setString(2, fecRad);
                stmt.setString(3, secuencia);
                stmt.execute();
            } finally {
                stmt.close();
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new Exception(ex);
        }
    }

}
