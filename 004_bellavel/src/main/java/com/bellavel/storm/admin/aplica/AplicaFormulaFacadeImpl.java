package com.bellavel.storm.admin.aplica;

import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.entidades.Formula;
import com.bellavel.storm.admin.exception.STORMAdminException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Formulas que aplican a un informe, periodicidad, fecha de corte, entidad y area
 * (STR_REL_FORMULA sobre STR_GRL_FORMULAS).
 */
public class AplicaFormulaFacadeImpl {

    /**
     * Formulas activas del tipo, aplicadas (strtipapl = 0) o excluidas (strtipapl = 1) para la
     * entidad o para todas (999999999), para el area o sin area, vigentes en la fecha, en orden de
     * fase y posicion.
     */
    private static final String SQL_APLICA = "SELECT fm.strcotifo, fm.strcodefo, fm.strtipind, fm.strdedefo, fm.strdeffor,"
            + " fm.strexpind, fm.strestfor, fm.strexdefo, fm.straplsrv, fm.straplvar, fm.strcodfor, fm.strcounca,"
            + " fm.straplbl, fm.strlanguage"
            + " FROM STR_REL_FORMULA apl, STR_GRL_FORMULAS fm"
            + " WHERE apl.strcotifo = fm.strcotifo AND apl.strcodefo = fm.strcodefo"
            + " AND apl.strcotiin = ? AND apl.strcotifo = ? AND apl.strcodper = ?"
            + " AND (apl.strnitso = ? OR apl.strnitso = 999999999)"
            + " AND (apl.strcodare IS NULL OR apl.strcodare = ?)"
            + " AND ? >= apl.strfecini AND (apl.strfecfin IS NULL OR ? <= apl.strfecfin)"
            + " AND fm.strestfor = '1' AND apl.strtipapl = ?"
            + " ORDER BY apl.strcodfase, apl.strorden";

    private DBManager manager;

    public AplicaFormulaFacadeImpl() {
        manager = new DBManager(null);
    }

    public DBManager getManager() {
        return manager;
    }

    public void setManager(DBManager manager) {
        this.manager = manager;
    }

    /**
     * Las formulas de tipo cotifo que aplican, sin las excluidas para el mismo alcance. La fecha
     * llega como texto yyyy-MM-dd.
     */
    public ArrayList<Formula> recuperarFormulasPorAplicaCorteArea(String cotiin, String cotifo, String codPer,
            String fecha, String nit, String area) throws STORMAdminException {
        try {
            ArrayList<Formula> formulasAplica = consultar(cotiin, cotifo, codPer, fecha, nit, area, 0);
            ArrayList<Formula> formulasExc = consultar(cotiin, cotifo, codPer, fecha, nit, area, 1);
            formulasAplica.removeAll(formulasExc);
            return formulasAplica;
        } catch (SQLException exc) {
            throw new STORMAdminException("Error general en la DB : " + exc.getMessage(), exc);
        }
    }

    private ArrayList<Formula> consultar(String cotiin, String cotifo, String codPer, String fecha, String nit,
            String area, int tipApl) throws SQLException {
        PreparedStatement ps = manager.getConexion().prepareStatement(SQL_APLICA);
        try {
            ps.setString(1, cotiin);
            ps.setString(2, cotifo);
            ps.setString(3, codPer);
            ps.setString(4, nit);
            ps.setString(5, area);
            ps.setString(6, fecha);
            ps.setString(7, fecha);
            ps.setInt(8, tipApl);
            ArrayList<Formula> formulas = new ArrayList<Formula>();
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                formulas.add(leerFormula(rs));
            }
            return formulas;
        } finally {
            ps.close();
        }
    }

    /**
     * Una fila con las 14 columnas de STR_GRL_FORMULAS en su orden.
     */
    public static Formula leerFormula(ResultSet rs) throws SQLException {
        Formula formula = new Formula();
        formula.setStrCoTiFo(rs.getString(1));
        formula.setStrCoDeFo(rs.getString(2));
        formula.setStrTipInd(rs.getString(3));
        formula.setStrDeDeFo(rs.getString(4));
        formula.setStrDefFor(rs.getString(5));
        formula.setStrExpInd(rs.getString(6));
        formula.setStrEstFor(rs.getString(7));
        formula.setStrExDeFo(rs.getString(8));
        formula.setStrAplSrv(rs.getString(9));
        formula.setStrAplVar(rs.getString(10));
        formula.setStrCodFor(rs.getString(11));
        formula.setStrCoUnCa(rs.getString(12));
        formula.setStrAplBl(rs.getString(13));
        formula.setStrLanguage(rs.getString(14));
        return formula;
    }
}
