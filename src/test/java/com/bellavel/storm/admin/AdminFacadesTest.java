package com.bellavel.storm.admin;

import static org.junit.jupiter.api.Assertions.*;

import com.bellavel.BaseDatosPrueba;
import com.bellavel.conexiondb.StrBloque;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.admin.aplica.AplicaAuxFacadeImpl;
import com.bellavel.storm.admin.aplica.AplicaFormulaFacadeImpl;
import com.bellavel.storm.admin.entidades.Formula;
import com.bellavel.storm.admin.entidades.Formulario;
import com.bellavel.storm.admin.exception.STORMAdminException;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.admin.formulas.FormulaFacadeImpl;
import com.bellavel.storm.admin.informes.InformeFacadeImpl;
import com.bellavel.storm.codigotxs.CodigoTxs;
import com.bellavel.storm.codigotxs.CodigoTxsFacadeImpl;
import com.bellavel.storm.codigotxs.STORMVentanillaException;
import com.bellavel.storm.repr.ReprAlertasFacade;
import com.bellavel.storm.repr.beans.SubtareaAlerta;
import com.bellavel.storm.repr.beans.TareaAlerta;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.ComponenteCargaInfoBasica;
import com.bellavel.validacion.ValidarTipos;
import com.bellavel.utils.Matriz;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminFacadesTest {

    private static final String NIT = "123456789";
    private static final String CORTE = "2024-01-31";

    private Connection con;

    @BeforeEach
    void preparar() throws Exception {
        con = BaseDatosPrueba.nueva();
        BaseDatosPrueba.ejecutar(con,
                "INSERT INTO STR_GRL_ENTIDADES VALUES (123456789, 'Entidad Uno', 2, 1, '800123')",
                "INSERT INTO STR_GRL_INFORMES VALUES (5, 'Balance', '1')",
                "INSERT INTO STR_GRL_PERIODICIDAD VALUES (1, 'Mensual')",
                "INSERT INTO STR_GRL_MONEDAS VALUES (1, 'Pesos')");
    }

    private static Formulario formato(String codigo) {
        Formulario f = new Formulario();
        f.setStrCodFor(codigo);
        return f;
    }

    /**
     * Formats: 100 for every entity, 200 only for this one, 300 excluded for this entity, 400
     * expired, 500 for another area. Format 100 has a variable block, an expired block and an expired
     * cell.
     */
    @Test
    void cargaInfoBasicaArmaFormatosBloquesYCeldasDelCorte() throws Exception {
        BaseDatosPrueba.ejecutar(con,
                "INSERT INTO STR_GRL_FORMATOS VALUES (100, 'General', 1, 2, 2, 'F', 1, NULL)",
                "INSERT INTO STR_GRL_FORMATOS VALUES (200, 'Propio', 0, 1, 1, 'V', 1, NULL)",
                "INSERT INTO STR_GRL_FORMATOS VALUES (300, 'Excluido', 0, 1, 1, 'F', 1, NULL)",
                "INSERT INTO STR_GRL_FORMATOS VALUES (400, 'Vencido', 0, 1, 1, 'F', 1, NULL)",
                "INSERT INTO STR_GRL_FORMATOS VALUES (500, 'Otra area', 0, 1, 1, 'F', 1, NULL)",
                "INSERT INTO STR_REL_FORMATO VALUES (5, 100, 1, 999999999, NULL, 1, '2020-01-01', NULL, 0)",
                "INSERT INTO STR_REL_FORMATO VALUES (5, 200, 1, 123456789, 2, 1, '2020-01-01', NULL, 0)",
                "INSERT INTO STR_REL_FORMATO VALUES (5, 300, 1, 999999999, NULL, 1, '2020-01-01', NULL, 0)",
                "INSERT INTO STR_REL_FORMATO VALUES (5, 300, 1, 123456789, NULL, 1, '2020-01-01', NULL, 1)",
                "INSERT INTO STR_REL_FORMATO VALUES (5, 400, 1, 999999999, NULL, 1, '2020-01-01', '2023-12-31', 0)",
                "INSERT INTO STR_REL_FORMATO VALUES (5, 500, 1, 999999999, 3, 1, '2020-01-01', NULL, 0)",
                "INSERT INTO STR_GRL_UCAPTURA (STRCODFOR, STRCOUNCA, STRNOMUNCA, STRTIPUNCA, STRFECINI, STRFECFIN)"
                        + " VALUES (100, 1, 'Activos', 'V', '2020-01-01', NULL)",
                "INSERT INTO STR_GRL_UCAPTURA (STRCODFOR, STRCOUNCA, STRNOMUNCA, STRTIPUNCA, STRFECINI, STRFECFIN)"
                        + " VALUES (100, 2, 'Antiguo', 'F', '2020-01-01', '2022-12-31')",
                "INSERT INTO STR_GRL_COLUMNAS VALUES (100, 1, 'Valor', 'S')",
                "INSERT INTO STR_GRL_COLUMNAS VALUES (100, 2, 'Nombre', 'N')",
                "INSERT INTO STR_GRL_CELDAS_FTO VALUES (100, 1, 1, 10, '+', NULL, NULL, NULL, NULL, '2020-01-01', NULL)",
                "INSERT INTO STR_GRL_CELDAS_FTO VALUES (100, 1, 2, 10, 'A', NULL, 30, NULL, 7, '2020-01-01', NULL)",
                "INSERT INTO STR_GRL_EXPRESIONES VALUES (7, 2, 'SOLO MAYUSCULAS', '[A-Z ]+')",
                "INSERT INTO STR_GRL_CELDAS_FTO VALUES (100, 1, 1, 20, '+', NULL, NULL, NULL, NULL, '2020-01-01', '2023-06-30')",
                "INSERT INTO STR_TRA_LISTPARAM VALUES (40, '7', 'Comercio', 'C')");
        Contexto ctx = new Contexto();
        ctx.setConnection(con);
        ctx.setNit(NIT);
        ctx.setCotiIn(5);
        ctx.setCodPer(1);
        ctx.setFecCort(Timestamp.valueOf(CORTE + " 00:00:00"));

        assertEquals(1, new ComponenteCargaInfoBasica().ejecutarComponente(ctx));

        assertEquals(2, ctx.getArea());
        assertEquals("Entidad Uno", ctx.getRazonSocial());
        HashMap formatos = ctx.getReg2Enviar();
        assertEquals("[100, 200]", new TreeSet(formatos.keySet()).toString());
        Str_Grl_Formatos_VO general = (Str_Grl_Formatos_VO) formatos.get("100");
        ArrayList<StrBloque> bloques = general.getListBloques();
        assertEquals(1, bloques.size());
        assertEquals(1, bloques.get(0).getStrcounca());
        assertTrue(general.isStrTipFor(1));

        Matriz celdas = (Matriz) ctx.getAplicaFormatos().get("100_1");
        ValidaCeldaVO valor = (ValidaCeldaVO) celdas.getCell(10, 1);
        ValidaCeldaVO nombre = (ValidaCeldaVO) celdas.getCell(10, 2);
        assertEquals("+", valor.getStrSigno());
        assertTrue(valor.isStrColObl());
        assertEquals(30, nombre.getMaxCar());
        assertFalse(nombre.isStrColObl());
        // the cell's format expression (strformat 7) is loaded and applied by the cell rules
        assertEquals("SOLO MAYUSCULAS", ctx.getCellExp(nombre));
        assertEquals(0, ValidarTipos.validate(nombre, "ABC", ctx));
        assertEquals(2, ValidarTipos.validate(nombre, "abc", ctx));
        assertNull(celdas.getCell(20, 1));
        assertEquals("[1]", ctx.getStrcodmon().toString());
        assertEquals("Comercio", ctx.getListas().get("40-7").getStrNomPar());
    }

    /**
     * Type-3 formulas: 1 for all entities (phase 2), 2 only for this entity (phase 1), 3 excluded
     * for this entity, 4 expired, 5 for another entity, 6 inactive, 7 for another area.
     */
    @Test
    void formulasQueAplicanSinExcluidasNiVencidasEnOrdenDeFase() throws Exception {
        ArrayList<String> sql = new ArrayList<String>();
        for (int i = 1; i <= 7; i++) {
            sql.add("INSERT INTO STR_GRL_FORMULAS VALUES (3, " + i + ", NULL, 'F" + i + "', '<formula/>', NULL, '"
                    + (i == 6 ? "0" : "1") + "', 'x', 'S', 'N', NULL, NULL, 'N', NULL)");
        }
        // strcotiin, strcotifo, strcodefo, strcodper, strnitso, strfecini, strfecfin, strtipapl, fase, orden, peso, area
        sql.add("INSERT INTO STR_REL_FORMULA VALUES (5, 3, 1, 1, 999999999, '2020-01-01', NULL, 0, 2, 1, '1', NULL)");
        sql.add("INSERT INTO STR_REL_FORMULA VALUES (5, 3, 2, 1, 123456789, '2020-01-01', NULL, 0, 1, 1, '1', 2)");
        sql.add("INSERT INTO STR_REL_FORMULA VALUES (5, 3, 3, 1, 999999999, '2020-01-01', NULL, 0, 1, 2, '1', NULL)");
        sql.add("INSERT INTO STR_REL_FORMULA VALUES (5, 3, 3, 1, 123456789, '2020-01-01', NULL, 1, 1, 2, '1', NULL)");
        sql.add("INSERT INTO STR_REL_FORMULA VALUES (5, 3, 4, 1, 999999999, '2020-01-01', '2024-01-30', 0, 1, 3, '1', NULL)");
        sql.add("INSERT INTO STR_REL_FORMULA VALUES (5, 3, 5, 1, 987654321, '2020-01-01', NULL, 0, 1, 4, '1', NULL)");
        sql.add("INSERT INTO STR_REL_FORMULA VALUES (5, 3, 6, 1, 999999999, '2020-01-01', NULL, 0, 1, 5, '1', NULL)");
        sql.add("INSERT INTO STR_REL_FORMULA VALUES (5, 3, 7, 1, 999999999, '2020-01-01', NULL, 0, 1, 6, '1', 3)");
        BaseDatosPrueba.ejecutar(con, sql.toArray(new String[0]));
        AplicaFormulaFacadeImpl facade = new AplicaFormulaFacadeImpl();
        facade.getManager().setConexion(con);

        ArrayList<Formula> formulas = facade.recuperarFormulasPorAplicaCorteArea("5", "3", "1", CORTE, NIT, "2");
        assertEquals("[3-2, 3-1]", formulas.toString());
        assertNull(formulas.get(0).getStrLanguage());
        // another entity sees formula 5 and still formula 3 (the exclusion is not its own)
        assertEquals("[3-3, 3-5, 3-1]",
                facade.recuperarFormulasPorAplicaCorteArea("5", "3", "1", CORTE, "987654321", "2").toString());

        FormulaFacadeImpl formulaF = new FormulaFacadeImpl();
        formulaF.getManager().setConexion(con);
        Formula llave = new Formula();
        llave.setStrCoTiFo("3");
        llave.setStrCoDeFo("6");
        assertEquals("F6", formulaF.recuperarFormula(llave).getStrDeDeFo());
        llave.setStrCoDeFo("99");
        assertNull(formulaF.recuperarFormula(llave));
    }

    @Test
    void busquedasDeEntidadInformeYFormatosRecibidos() throws Exception {
        BaseDatosPrueba.ejecutar(con,
                "INSERT INTO STR_GRL_FORMATOS VALUES (100, 'General', 1, 2, 2, 'F', 1, NULL)",
                "INSERT INTO STR_GRL_FORMATOS VALUES (200, 'Propio', 0, 1, 1, 'V', 1, NULL)",
                "INSERT INTO STR_CTL_REG2_RECIBI (STRCOTIIN, STRNITSO, STRPATFOR, STRINDREC, STRFECBAL) VALUES (5, 123456789, 100, 7, '2024-01-31')",
                "INSERT INTO STR_CTL_REG2_RECIBI (STRCOTIIN, STRNITSO, STRPATFOR, STRINDREC, STRFECBAL) VALUES (5, 123456789, 200, 7, '2024-01-31')",
                "INSERT INTO STR_CTL_REG2_RECIBI (STRCOTIIN, STRNITSO, STRPATFOR, STRINDREC, STRFECBAL) VALUES (5, 123456789, 200, 9, '2024-01-31')");
        AplicaAuxFacadeImpl aux = new AplicaAuxFacadeImpl();
        aux.getManager().setConexion(con);
        assertEquals("800123", aux.recuperarEntidadIndividual(NIT).getNumId());
        assertNull(aux.recuperarEntidadIndividual("1"));
        assertEquals("Mensual", aux.recuperarPeriodicidad("1").getStrDesPer());

        InformeFacadeImpl informes = new InformeFacadeImpl();
        informes.getManager().setConexion(con);
        assertEquals("1", informes.recuperarInforme("5").getStrRel());
        assertNull(informes.recuperarInforme("6"));

        FormularioFacadeImpl formularios = new FormularioFacadeImpl();
        formularios.getManager().setConexion(con);
        // only the formats of the latest send (strindrec 9)
        ArrayList<Formulario> recibidos = formularios.recuperarFormulariosRecibidosActivosPorInforme("5", CORTE, NIT);
        assertEquals(1, recibidos.size());
        assertEquals("Propio", recibidos.get(0).getStrNomFor());
        assertThrows(STORMAdminException.class, () -> formularios.recuperarCeldaFormato("100", "1", "1", "10"));
    }

    @Test
    void envioEnProcesoYSubtareasDeUnaTareaDeAlertas() throws Exception {
        BaseDatosPrueba.ejecutar(con,
                "INSERT INTO STR_CTL_CODIGO_TXS (STRNITSO, STRCOTIIN, STRFECBAL, STRFECREC, STRCODRES, STRNOMARC, STRARCENV)"
                        + " VALUES (123456789, 5, '2024-01-31', '2024-02-05 10:20:30', 1, 'viejo.str', X'00')",
                "INSERT INTO STR_CTL_CODIGO_TXS (STRNITSO, STRCOTIIN, STRFECBAL, STRFECREC, STRCODRES, STRNOMARC, STRARCENV, STRCODPER)"
                        + " VALUES (123456789, 5, '2024-01-31', '2024-02-06 08:00:00', 3, 'nuevo.str', X'0102', 1)",
                "INSERT INTO STR_CTL_REPR VALUES (50, '2024-02-06', '<tarea><cotiin>5</cotiin></tarea>', 2)",
                "INSERT INTO STR_TRA_PRC_ALERTA VALUES (501, 50, 2, 2)",
                "INSERT INTO STR_TRA_PRC_ALERTA VALUES (502, 50, 1, 4)");
        CodigoTxsFacadeImpl txsFacade = new CodigoTxsFacadeImpl();
        txsFacade.getManager().setConexion(con);
        CodigoTxs txs = txsFacade.recuperarCodigoTxsEnProceso(NIT, "5", "2024-01-31 00:00:00", "2024-02-06 08:00:00");
        assertEquals("nuevo.str", txs.getStrnomarc());
        assertArrayEquals(new byte[] {1, 2}, txs.getStrarcenv());
        assertEquals("1", txs.getStrcodper());
        // the other send is already answered (strcodres 1)
        assertThrows(STORMVentanillaException.class, () -> txsFacade.recuperarCodigoTxsEnProceso(
                NIT, "5", "2024-01-31 00:00:00", "2024-02-05 10:20:30"));

        ReprAlertasFacade repr = new ReprAlertasFacade(con);
        SubtareaAlerta sub = repr.recuperarSubtareaAlertasIndPorId("501");
        assertEquals("50", sub.getReprId());
        assertEquals("2", sub.getSecuencia());
        TareaAlerta tarea = repr.recuperarTareaAlertasIndPorId(sub.getReprId());
        assertEquals(ReprAlertasFacade.TAREA_EN_PROCESO, tarea.getEstado());
        assertTrue(tarea.getConf().contains("<cotiin>5</cotiin>"));
        String pendientes = "SELECT * FROM str_tra_prc_alerta WHERE strreprid = 50 AND strestado NOT IN (3,4)";
        assertEquals(1, repr.getManager().consultar(pendientes).getDatosFila().size());

        sub.setEstado(ReprAlertasFacade.SUBTAREA_CORRECTA);
        repr.actualizarSubtareaAlertasInd(sub);
        assertEquals(0, repr.getManager().consultar(pendientes).getDatosFila().size());
        tarea.setEstado(ReprAlertasFacade.TAREA_PROCESADA);
        repr.actualizarTareaAlertasInd(tarea);
        assertEquals(ReprAlertasFacade.TAREA_PROCESADA, repr.recuperarTareaAlertasIndPorId("50").getEstado());
        assertThrows(Exception.class, () -> repr.recuperarSubtareaAlertasIndPorId("999"));
    }
}
