/*
 * Reads and writes rows of the str_ctl_repr table through JDBC, using the connection held by the
 * Contexto given at construction. Each method wraps that connection in a new DBManager. Inserts
 * and updates bind values into prepared statements that are closed in finally. The lookup runs a
 * fixed query through DBManager.consultar and maps the first returned row into a ReprAlertasInd.
 * Insert and update failures are rethrown as Exception, while lookup failures produce null.
 */
package com.bellavel.stormserver.componentes.reprconf;

import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.stormserver.component.base.Contexto;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Componente para crear, recuperar y actualizar registros ReprAlertasInd.
 */
public class ReprAlertasIndComp {

    /**
     * Supplies the connection that each method hands to a fresh DBManager.
     */
    Contexto ctx;

    public ReprAlertasIndComp(Contexto contexto) {
        this.ctx = contexto;
    }

    /**
     * Crea una instancia de Reprocesos
     */
    public void crearReprAlertasInd(ReprAlertasInd rpr) throws Exception {
        try {
            DBManager manager = new DBManager();
            manager.setConexion(ctx.getConnection());
            StringBuffer sql = new StringBuffer();
            // With no column list, the four parameters must follow the table's declared column
            // order. The lookup reads that same order back by index 0 to 3.
            sql.append("INSERT INTO str_ctl_repr VALUES ( ?,?,?,? )");
            PreparedStatement stmt = manager.getConexion().prepareStatement(sql.toString());
            try {
            stmt.setString(1, rpr.getStrconsec());
            stmt.setString(2, rpr.getStrfecrec());
            stmt.setString(3, rpr.getStrconf());
            stmt.setString(4, rpr.getStrestado());
            stmt.execute();
            } finally {
            // Closed in finally so the statement is released even when execute throws.
            stmt.close();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            // SQL errors are printed and then wrapped with the method name. Any other exception
            // propagates unchanged.
            throw new Exception("Error en 'crearReprAlertasInd'", ex);
        }
    }

    /**
     * Actualizar estado en condicion
     */
    public void actualizarEstado(String consec, String estado) throws Exception {
        try {
            DBManager manager = new DBManager();
            manager.setConexion(ctx.getConnection());

            StringBuffer sql = new StringBuffer();
            // Matches by strreprid, so consec must be the value stored first by
            // crearReprAlertasInd. An unknown id updates no row and raises no error.
            sql.append("UPDATE str_ctl_repr SET strestado = ? WHERE ");
            sql.append("strreprid = ?");

            PreparedStatement stmt = manager.getConexion().prepareStatement(sql.toString());
            try {

            stmt.setString(1, estado);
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

    /**
     * Recuperar el último pendiente por retransmitir
     */
    public ReprAlertasInd recuperarPrimerPendienteRetr() {
        try {
            DBManager manager = new DBManager();
            manager.setConexion(ctx.getConnection());

            StringBuffer sql = new StringBuffer();
            sql.append("SELECT * FROM str_ctl_repr WHERE strreprid = ");
            // The subquery picks the highest strreprid whose strestado is 2. For example, ids 5
            // and 9 in state 2 and id 12 in state 3 give row 9. With no state-2 row, MAX yields
            // NULL, the outer comparison matches nothing and the method returns null.
            sql.append("(SELECT MAX(strreprid) FROM str_ctl_repr WHERE strestado = 2) ");

            FreeResult res = manager.consultar(sql.toString());
            ArrayList<ArrayList> rows = res.getDatosFila();
            ArrayList<ReprAlertasInd> resultado = new ArrayList<ReprAlertasInd>();

            for (Iterator it1 = rows.iterator(); it1.hasNext();) {
                ArrayList row = (ArrayList) it1.next();
                ReprAlertasInd r = new ReprAlertasInd();
                r.setStrconsec(row.get(0).toString());
                // Only the date column is null-checked; when it is null, strfecrec is left unset.
                if(row.get(1)!= null)
                    r.setStrfecrec(row.get(1).toString());
                r.setStrconf(row.get(2).toString());
                r.setStrestado(row.get(3).toString());
                // Returns on the first row, so any further rows sharing the maximum id are
                // ignored.
                return r;
            }
        } catch (SQLException ex) {
            // SQL errors are printed and swallowed, so a null result means either no pending row
            // or a failed query.
            ex.printStackTrace();
        }

        return null;
    }
}
