/*
 * Writes, updates and reads rows of str_ctl_repr, asking the Contexto for a connection on every
 * call and wrapping it in a new DBManager. The two writers bind values into prepared statements
 * and turn a SQLException into a checked Exception, while the reader maps one result row into a
 * ReprAlertasInd and returns null on a SQLException.
 */
package com.bellavel.stormserver.componentes.reprconf;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.stormserver.component.base.Contexto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class ReprAlertasIndComp {

    /**
     * Contexto del que se obtiene la conexion
     */
    Contexto ctx;

    /**
     * Método constructor del componente.
     */
    public ReprAlertasIndComp(Contexto c) {
        ctx = c;
    }

    public void crearReprAlertasInd(ReprAlertasInd rpr) throws Exception {
        try {
            Connection con = null;
            DBManager manager = new DBManager();
            con = ctx.getConnection();
            manager.setConexion(con);
            StringBuffer sql = new StringBuffer();
            // The insert names no columns, so the four values bind by position: consec, fecrec,
            // conf and estado must follow the table's column order.
            sql.append("INSERT INTO str_ctl_repr VALUES ( ?,?,?,? )");
            java.sql.PreparedStatement stmt = manager.getConexion().prepareStatement(sql.toString());
            try {
                stmt.setString(1, rpr.getStrconsec());
                stmt.setString(2, rpr.getStrfecrec());
                stmt.setString(3, rpr.getStrconf());
                stmt.setString(4, rpr.getStrestado());
                stmt.execute();
            } finally {
                stmt.close();
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new Exception("Error en 'crearReprAlertasInd'", ex);
        }
    }

    public void actualizarEstado(String consec, String estado) throws Exception {
        try {
            Connection con = null;
            DBManager manager = new DBManager();
            con = ctx.getConnection();
            manager.setConexion(con);
            StringBuffer sql = new StringBuffer();
            sql.append("UPDATE str_ctl_repr SET strestado = ? WHERE ");
            sql.append("strreprid = ?");
            java.sql.PreparedStatement stmt = manager.getConexion().prepareStatement(sql.toString());
            try {
                stmt.setString(1, estado);
                // consec is matched against strreprid, so every row with that id gets the new
                // estado; an id with no row changes nothing and raises no error.
                stmt.setString(2, consec);
                stmt.execute();
            } finally {
                stmt.close();
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new Exception(ex);
        }
    }

    public ReprAlertasInd recuperarPrimerPendienteRetr() {
        try {
            Connection con = null;
            DBManager manager = new DBManager();
            con = ctx.getConnection();
            manager.setConexion(con);
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT * FROM str_ctl_repr WHERE strreprid = ");
            // The subquery picks the highest strreprid whose strestado is 2, and the outer query
            // returns every row carrying that id: with ids 5 and 8 at estado 2 and id 9 at estado
            // 1, the row with id 8 is read. When no row has estado 2 the result is empty, the loop
            // never runs and null is returned.
            sql.append("(SELECT MAX(strreprid) FROM str_ctl_repr WHERE strestado = 2) ");
            FreeResult res = manager.consultar(sql.toString());
            ArrayList<ArrayList> rows = res.getDatosFila();
            ArrayList datos = new ArrayList();
            // Solo se usa la primera fila
            for (Iterator iterator = rows.iterator(); iterator.hasNext();) {
                ArrayList row = (ArrayList) iterator.next();
                ReprAlertasInd r = new ReprAlertasInd();

                r.setStrconsec(row.get(0).toString());
                // Only column 1 is checked for null, so strfecrec stays null when that column is
                // empty; columns 0, 2 and 3 go straight through toString.
                if (row.get(1) != null) {
                    r.setStrfecrec(row.get(1).toString());
                }
                r.setStrconf(row.get(2).toString());
                r.setStrestado(row.get(3).toString());
                return r;

            }
            return null;

        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
