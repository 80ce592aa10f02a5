package com.bellavel.storm.admin.aplica;

import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.entidades.Formula;
import com.bellavel.storm.admin.entidades.Formulario;
import com.bellavel.storm.admin.exception.STORMAdminException;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Formatos que aplican a un informe (STR_REL_FORMATO sobre STR_GRL_FORMATOS) y eventos de inicio
 * del informe.
 */
public class AplicaFormatoFacadeImpl {

    /**
     * Tipo de formula de los eventos de inicio de un informe.
     */
    private static final String TIPO_EVENTO = "0";

    /**
     * Formatos aplicados (strtipapl = 0) o excluidos (strtipapl = 1) para la entidad o para todas
     * (999999999), para el area o sin area, vigentes en la fecha.
     */
    private static final String SQL_FORMATOS = "SELECT f.strcodfor, f.strnomfor, f.strobliga, f.strnumuca, f.strnumcol,"
            + " f.strtipfor, f.strtipo, f.strjerarq"
            + " FROM STR_GRL_FORMATOS f, STR_REL_FORMATO apl"
            + " WHERE apl.strcodfor = f.strcodfor AND apl.strcotiin = ? AND apl.strcodper = ?"
            + " AND (apl.strnitso = ? OR apl.strnitso = 999999999)"
            + " AND (apl.strcodare IS NULL OR apl.strcodare = ?)"
            + " AND ? >= apl.strfecini AND (apl.strfecfin IS NULL OR ? <= apl.strfecfin)"
            + " AND apl.strtipapl = ?"
            + " ORDER BY f.strcodfor";

    private DBManager manager;

    public AplicaFormatoFacadeImpl() {
        manager = new DBManager(null);
    }

    public DBManager getManager() {
        return manager;
    }

    public void setManager(DBManager manager) {
        this.manager = manager;
    }

    /**
     * Los formatos que aplican, sin los excluidos para el mismo alcance, en orden de codigo. La
     * fecha llega como texto yyyy-MM-dd.
     */
    public ArrayList<Formulario> recuperarFormatosPorCorteArea(String cotiin, String codPer, String fecha,
            String nit, String area) throws STORMAdminException {
        ArrayList<Formulario> formatos = consultar(cotiin, codPer, fecha, nit, area, 0);
        HashSet<String> excluidos = new HashSet<String>();
        for (Formulario f : consultar(cotiin, codPer, fecha, nit, area, 1)) {
            excluidos.add(f.getStrCodFor());
        }
        ArrayList<Formulario> aplican = new ArrayList<Formulario>();
        for (Formulario f : formatos) {
            if (!excluidos.contains(f.getStrCodFor())) {
                aplican.add(f);
            }
        }
        return aplican;
    }

    /**
     * Las formulas de evento de inicio (tipo 0) que aplican al informe, con la misma regla de
     * aplicacion que las demas formulas.
     */
    public ArrayList<Formula> recuperarEventosInformePorCorteArea(String cotiin, String codPer, String fecha,
            String nit, String area) throws STORMAdminException {
        AplicaFormulaFacadeImpl formulas = new AplicaFormulaFacadeImpl();
        formulas.setManager(manager);
        return formulas.recuperarFormulasPorAplicaCorteArea(cotiin, TIPO_EVENTO, codPer, fecha, nit, area);
    }

    private ArrayList<Formulario> consultar(String cotiin, String codPer, String fecha, String nit, String area,
            int tipApl) throws STORMAdminException {
        FormularioFacadeImpl formularios = new FormularioFacadeImpl();
        formularios.setManager(manager);
        return formularios.consultarFormatos(SQL_FORMATOS, cotiin, codPer, nit, area, fecha, fecha, String.valueOf(tipApl));
    }
}
