package com.bellavel.storm.admin.formularios;

import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.entidades.Celda;
import com.bellavel.storm.admin.entidades.Columna;
import com.bellavel.storm.admin.entidades.Formulario;
import com.bellavel.storm.admin.exception.STORMAdminException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Definicion de los formatos: el formato (STR_GRL_FORMATOS), sus columnas (STR_GRL_COLUMNAS) y sus
 * celdas (STR_GRL_CELDAS_FTO), y los formatos recibidos en un envio (STR_CTL_REG2_RECIBI).
 */
public class FormularioFacadeImpl {

    private static final String COLUMNAS_FORMATO = "f.strcodfor, f.strnomfor, f.strobliga, f.strnumuca, f.strnumcol,"
            + " f.strtipfor, f.strtipo, f.strjerarq";

    private static final String COLUMNAS_CELDA = "strcodfor, strcounca, strcodcol, strcodren, strsigno, strcodlis,"
            + " strmaxcar, strcarper, strformat, strfecini, strfecfin";

    private DBManager manager;

    public FormularioFacadeImpl() {
        manager = new DBManager(null);
    }

    public DBManager getManager() {
        return manager;
    }

    public void setManager(DBManager manager) {
        this.manager = manager;
    }

    /**
     * La celda del formato, bloque, columna y renglon; si tiene varias vigencias, la que empieza de
     * ultima. Sin celda lanza STORMAdminException.
     */
    public Celda recuperarCeldaFormato(String codFor, String coUnCa, String codCol, String codRen)
            throws STORMAdminException {
        try {
            PreparedStatement ps = manager.getConexion().prepareStatement("SELECT " + COLUMNAS_CELDA
                    + " FROM STR_GRL_CELDAS_FTO WHERE strcodfor = ? AND strcounca = ? AND strcodcol = ? AND strcodren = ?"
                    + " ORDER BY strfecini DESC");
            try {
                ps.setString(1, codFor);
                ps.setString(2, coUnCa);
                ps.setString(3, codCol);
                ps.setString(4, codRen);
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    throw new STORMAdminException("No existe la celda: formato " + codFor + ", bloque " + coUnCa
                            + ", columna " + codCol + ", renglon " + codRen);
                }
                return leerCelda(rs);
            } finally {
                ps.close();
            }
        } catch (SQLException exc) {
            throw new STORMAdminException("Error general en la DB : " + exc.getMessage(), exc);
        }
    }

    /**
     * El formato con ese codigo, o null si no existe.
     */
    public Formulario recuperarFormulario(String codFor) throws STORMAdminException {
        ArrayList<Formulario> formatos = consultarFormatos("SELECT " + COLUMNAS_FORMATO
                + " FROM STR_GRL_FORMATOS f WHERE f.strcodfor = ?", codFor);
        return formatos.isEmpty() ? null : formatos.get(0);
    }

    /**
     * Los formatos recibidos en el ultimo envio del informe, fecha de corte y entidad.
     */
    public ArrayList<Formulario> recuperarFormulariosRecibidosActivosPorInforme(String cotiin, String fecBal,
            String nit) throws STORMAdminException {
        return consultarFormatos("SELECT " + COLUMNAS_FORMATO
                + " FROM STR_GRL_FORMATOS f, STR_CTL_REG2_RECIBI r"
                + " WHERE r.strpatfor = f.strcodfor AND r.strcotiin = ? AND r.strfecbal = ? AND r.strnitso = ?"
                + " AND r.strindrec = (SELECT MAX(strindrec) FROM STR_CTL_REG2_RECIBI"
                + " WHERE strcotiin = ? AND strfecbal = ? AND strnitso = ?)"
                + " ORDER BY f.strcodfor", cotiin, fecBal, nit, cotiin, fecBal, nit);
    }

    public ArrayList<Columna> recuperarTodosColumnaFormulario(String codFor) throws STORMAdminException {
        try {
            PreparedStatement ps = manager.getConexion().prepareStatement(
                    "SELECT strcodfor, strcodcol, strnomcol, strcolobl FROM STR_GRL_COLUMNAS WHERE strcodfor = ?"
                    + " ORDER BY strcodcol");
            try {
                ps.setString(1, codFor);
                ArrayList<Columna> columnas = new ArrayList<Columna>();
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    Columna columna = new Columna();
                    columna.setStrCodFor(rs.getString(1));
                    columna.setStrCodCol(rs.getString(2));
                    columna.setStrNomCol(rs.getString(3));
                    columna.setStrColObl(rs.getString(4));
                    columnas.add(columna);
                }
                return columnas;
            } finally {
                ps.close();
            }
        } catch (SQLException exc) {
            throw new STORMAdminException("Error general en la DB : " + exc.getMessage(), exc);
        }
    }

    /**
     * Las celdas del formato vigentes en la fecha (texto yyyy-MM-dd), por bloque, renglon y
     * columna.
     */
    public ArrayList<Celda> recuperarTodosCeldaPorFormatoPorFecha(String codFor, String fecha)
            throws STORMAdminException {
        try {
            PreparedStatement ps = manager.getConexion().prepareStatement("SELECT " + COLUMNAS_CELDA
                    + " FROM STR_GRL_CELDAS_FTO WHERE strcodfor = ?"
                    + " AND (strfecini IS NULL OR strfecini <= ?) AND (strfecfin IS NULL OR strfecfin >= ?)"
                    + " ORDER BY strcounca, strcodren, strcodcol");
            try {
                ps.setString(1, codFor);
                ps.setString(2, fecha);
                ps.setString(3, fecha);
                ArrayList<Celda> celdas = new ArrayList<Celda>();
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    celdas.add(leerCelda(rs));
                }
                return celdas;
            } finally {
                ps.close();
            }
        } catch (SQLException exc) {
            throw new STORMAdminException("Error general en la DB : " + exc.getMessage(), exc);
        }
    }

    /**
     * Los formatos de una consulta cuyas columnas son las de COLUMNAS_FORMATO, en ese orden.
     */
    public ArrayList<Formulario> consultarFormatos(String sql, String... valores) throws STORMAdminException {
        try {
            PreparedStatement ps = manager.getConexion().prepareStatement(sql);
            try {
                for (int i = 0; i < valores.length; i++) {
                    ps.setString(i + 1, valores[i]);
                }
                ArrayList<Formulario> formatos = new ArrayList<Formulario>();
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    Formulario f = new Formulario();
                    f.setStrCodFor(rs.getString(1));
                    f.setStrNomFor(rs.getString(2));
                    f.setStrObliga(rs.getString(3));
                    f.setStrNumUca(rs.getString(4));
                    f.setStrNumCol(rs.getString(5));
                    f.setStrTipFor(rs.getString(6));
                    f.setStrTipo(rs.getString(7));
                    f.setStrJerarq(rs.getString(8));
                    formatos.add(f);
                }
                return formatos;
            } finally {
                ps.close();
            }
        } catch (SQLException exc) {
            throw new STORMAdminException("Error general en la DB : " + exc.getMessage(), exc);
        }
    }

    private static Celda leerCelda(ResultSet rs) throws SQLException {
        Celda celda = new Celda();
        celda.setStrCodFor(rs.getString(1));
        celda.setStrCoUnca(rs.getString(2));
        celda.setStrCodCol(rs.getString(3));
        celda.setStrCodRen(rs.getString(4));
        celda.setStrSigno(rs.getString(5));
        celda.setStrCodLis(rs.getString(6));
        celda.setStrMaxCar(rs.getString(7));
        celda.setStrCarPer(rs.getString(8));
        celda.setStrFormat(rs.getString(9));
        celda.setStrFecIni(rs.getString(10));
        celda.setStrFecFin(rs.getString(11));
        return celda;
    }
}
