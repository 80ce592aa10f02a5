package com.bellavel.stormserver;

import static org.junit.jupiter.api.Assertions.*;

import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.ComponenteCargaInfoBasica;
import com.bellavel.stormserver.componentes.ComponenteCargarArchivo;
import com.bellavel.stormserver.componentes.ComponenteCargarSecuencia;
import com.bellavel.stormserver.componentes.ComponenteValidaColObl;
import com.bellavel.stormserver.componentes.ComponenteValidarArchivo;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import com.bellavel.BaseDatosPrueba;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.util.FileSystemUtils;

import stubs.DespachadorLocal;

/**
 * The queue types other than TODO: each runs the chain of its Contexto bean of
 * run/configuracionServer.xml (on clones, as RunServer.getBooleanState does) on the demo database,
 * with the dispatcher stand-in.
 */
class ColasTest {

    private static FileSystemXmlApplicationContext spring;
    private static int base;
    private String url;
    private Connection c;
    private DespachadorLocal despachador;
    private int puerto;

    @BeforeAll
    static void cargarSpring() {
        spring = new FileSystemXmlApplicationContext("file:run/configuracionServer.xml");
        ConfiguracionServer.setBloque(13);
        new File("log/respuestas").mkdirs();
        new File("backupRepr").mkdirs();
    }

    @BeforeEach
    void baseDeDatos() throws Exception {
        url = "jdbc:h2:mem:colas" + (++base) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
        c = DriverManager.getConnection(url, "sa", "");
        try (FileReader esquema = new FileReader("run/schema.sql"); FileReader semilla = new FileReader("run/seed.sql")) {
            RunScript.execute(c, esquema);
            RunScript.execute(c, semilla);
        }
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        despachador = new DespachadorLocal(puerto, DriverManager.getConnection(url + ";SCHEMA=STRADMIN", "sa", ""));
        despachador.iniciar();
    }

    @AfterEach
    void cerrar() throws Exception {
        despachador.detener();
        c.close();
    }

    private int correr(String bean, int cola) throws Exception {
        return correr(bean, cola, nuevoContexto(bean, cola));
    }

    private int correr(String bean, int cola, Contexto ctx) throws Exception {
        EjecutaComponentes ejecutor = new EjecutaComponentes();
        for (Object o : (List) ((Contexto) spring.getBean(bean)).getListComponents()) {
            ejecutor.getComponentes().add(((Componente) o).clone());
        }
        return ejecutor.ejecutarComponentes(ctx);
    }

    private Contexto nuevoContexto(String bean, int cola) throws Exception {
        Contexto ctx = (Contexto) ((Contexto) spring.getBean(bean)).clone();
        ctx.setWsEndpoint("http://localhost:" + puerto + "/dispatcher/STORMWs");
        ctx.setJdbcURL(url + ";SCHEMA=STRADMIN");
        ctx.setJdbcUser("sa");
        ctx.setJdbcPasswd("");
        ctx.setDriverClass("org.h2.Driver");
        ctx.setMaxCar(3500);
        ctx.setColaId(cola);
        ctx.setColaName(bean.toLowerCase());
        ctx.setHoraRec("10:00:00");
        return ctx;
    }

    private void enviar(String archivo) throws Exception {
        c.createStatement().execute("INSERT INTO STRADMIN.STR_CTL_CODIGO_TXS (STRNOMARC, STRARCENV, STRNITSO, STRCOTIIN,"
                + " STRFECBAL, STRFECREC, STRHORREC, STRCODPER, STRCODRES, STRPRIORI) VALUES ('05_123456789_20240131.str',"
                + " FILE_READ('" + archivo + "'), 123456789, 5, '2024-01-31 00:00:00', CURRENT_DATE, '10:00:00', 1, 2, 0)");
    }

    private String uno(String sql) throws Exception {
        ResultSet rs = c.createStatement().executeQuery(sql);
        return rs.next() ? rs.getString(1) : null;
    }

    /** The demo report stored by the SINALERTAS queue, then one subtask of alert task 1 (run/enviar_alertas.sql). */
    private void subtareaDeEnvioGuardado() throws Exception {
        enviar("run/muestras/05_123456789_20240131.str");
        correr("SINALERTAS", 2);
        try (FileReader r = new FileReader("run/enviar_alertas.sql")) {
            RunScript.execute(c, r);
        }
    }

    @Test
    void sinAlertasGuardaSinAlertasNiIndicadores() throws Exception {
        enviar("run/muestras/05_123456789_20240131.str");
        assertEquals(1, correr("SINALERTAS", 2));
        assertEquals("5", uno("SELECT STRCODRES FROM STRADMIN.STR_CTL_CODIGO_TXS"));
        // assignment in the database (type 5): column 5 = value + 1
        assertEquals("1501.0", uno("SELECT STRVALREP FROM STRADMIN.STR_TRA_FTO_1 WHERE STRCODCOL = 5"));
        assertEquals("0", uno("SELECT COUNT(*) FROM STRADMIN.STR_TRA_INDICES"));
    }

    @Test
    void alertasCorreLaSubtareaYCierraLaTarea() throws Exception {
        FileSystemUtils.deleteRecursively(new File("backupRepr/1"));
        subtareaDeEnvioGuardado();
        BaseDatosPrueba.ejecutar(c, "INSERT INTO STRADMIN.STR_TRA_INDICES (STRNITSO, STRFECBAL, STRCOTIFO, STRCODEFO, STRCOTIIN,"
                + " STRCODARE, STRVALIND) VALUES (123456789, '2024-01-31 00:00:00', 4, 1, 5, 1, 99)");
        assertEquals(1, correr("ALERTAS", 3));
        assertEquals("3", uno("SELECT STRESTADO FROM STRADMIN.STR_TRA_PRC_ALERTA"));
        assertEquals("3", uno("SELECT STRESTADO FROM STRADMIN.STR_CTL_REPR"));
        assertEquals("1", uno("SELECT STRCODRES FROM STRADMIN.STR_CTL_CODIGO_TXS"));
        // the old alert went to the backup and was replaced
        assertEquals("1:1:1.5,4:1:0.0", uno("SELECT GROUP_CONCAT(STRCOTIFO || ':' || STRCODEFO || ':' || STRVALIND"
                + " ORDER BY STRCOTIFO) FROM STRADMIN.STR_TRA_INDICES"));
        File[] copias = new File("backupRepr/1").listFiles();
        try {
            assertEquals(2, copias.length);
            File alertas = Arrays.stream(copias).filter(f -> f.getName().endsWith(" 1_ALERTAS.csv")).findFirst().get();
            List<String> lineas = Files.readAllLines(alertas.toPath());
            assertEquals(2, lineas.size(), String.join("\n", lineas));
            assertTrue(lineas.get(1).contains("|99"), lineas.get(1));
        } finally {
            FileSystemUtils.deleteRecursively(new File("backupRepr/1"));
        }
    }

    @Test
    void reprAlertasCorreLasFormulasSobreLoGuardado() throws Exception {
        subtareaDeEnvioGuardado();
        BaseDatosPrueba.ejecutar(c, "UPDATE STRADMIN.STR_TRA_FTO_1 SET STRVALREP = 4000, STRTEXREP = '4000' WHERE STRCODCOL = 1 AND STRCODREN = 10");
        assertEquals(1, correr("REPRALERTAS", 4));
        assertEquals("3", uno("SELECT STRESTADO FROM STRADMIN.STR_TRA_PRC_ALERTA"));
        assertEquals("3", uno("SELECT STRESTADO FROM STRADMIN.STR_CTL_REPR"));
        // values read from the database (4000, not the 1500 of the file), each row with its formula type
        assertEquals("1:1:4.0,4:1:0.0", uno("SELECT GROUP_CONCAT(STRCOTIFO || ':' || STRCODEFO || ':' || STRVALIND"
                + " ORDER BY STRCOTIFO) FROM STRADMIN.STR_TRA_INDICES"));
    }

    @Test
    void modeloEscribeLasTablasDelModelo() throws Exception {
        try (FileReader r = new FileReader("run/modelo.sql")) {
            RunScript.execute(c, r);
        }
        Path xml = Paths.get("C:/XMLMacro/formato5.xml");
        Files.createDirectories(xml.getParent());
        Files.copy(Paths.get("run/C:/XMLMacro/formato5.xml"), xml, StandardCopyOption.REPLACE_EXISTING);
        try {
            enviar("run/muestras/05_123456789_20240131.str");
            assertEquals(1, correr("MODELO", 5));
        } finally {
            FileSystemUtils.deleteRecursively(new File("C:"));
        }
        assertEquals("5", uno("SELECT STRCODRES FROM STRADMIN.STR_CTL_CODIGO_TXS"));
        assertEquals("1 123456789 2024-01-31", uno("SELECT ID_ENVIO || ' ' || STRNITSO || ' ' || STRFECBAL FROM STRMODELO.STR_GRL_RECIBIDOS"));
        assertEquals("10 1500.0000 ABC 2024-01-15 1,20 0.0000 - - -", uno("SELECT GROUP_CONCAT(FILA || ' ' || VALOR || ' ' || COALESCE(NOMBRE, '-')"
                + " || ' ' || COALESCE(CAST(FECHA AS VARCHAR), '-') || ' ' || COALESCE(CLASE, '-') ORDER BY FILA) FROM STRMODELO.MOD_BALANCE"));
        assertEquals("250.0000 1", uno("SELECT VALOR || ' ' || ID_ENVIO_FK FROM STRMODELO.MOD_DATOS"));
    }

    /** ComponenteCargarSecuencia (queue 37) takes one sequence of seq.txt per run (H1: the reader stays open). */
    @Test
    void cargarSecuenciaLeeUnaSecuenciaPorCorrida() throws Exception {
        BaseDatosPrueba.ejecutar(c, "INSERT INTO STRADMIN.STR_TRA_COLAS (ID_COLA, ID_SERVIDOR, NOMBRE, ESTADO, STRTIPCOL,"
                + " ID_TIPO_PROC) VALUES (37, 1, 'actualizar', '0', '0', 1)");
        enviar("run/muestras/05_123456789_20240131.str");
        enviar("run/muestras/05_123456789_20240131.str");
        Field lector = RunServer.class.getDeclaredField("readerSeq");
        lector.setAccessible(true);
        lector.set(null, new BufferedReader(new StringReader("2\n1\n")));
        try {
            for (int secuencia : new int[] {2, 1}) {
                Contexto ctx = nuevoContexto("TODO", 37);
                assertEquals(1, new ComponenteCargarSecuencia().ejecutarComponente(ctx));
                assertEquals(0, ctx.getErrors());
                assertEquals(secuencia, (int) ctx.getSecuencia());
                assertEquals("05_123456789_20240131.xml", ctx.getArchivoProceso().getName());
                assertTrue(ctx.getArchivoProceso().delete());
                ctx.getConnection().close();
            }
        } finally {
            lector.set(null, null);
        }
    }

    /** ComponenteValidaColObl: the mandatory columns come from ComponenteCargaInfoBasica (E7, H4). */
    @Test
    void validaColOblReportaLaColumnaObligatoriaVacia() throws Exception {
        enviar("run/muestras/05_123456789_20240131.str");
        Contexto ctx = nuevoContexto("TODO", 1);
        ctx.setFinalizer(null);
        EjecutaComponentes carga = new EjecutaComponentes();
        carga.getComponentes().add(new ComponenteCargarArchivo());
        carga.getComponentes().add(new ComponenteValidarArchivo());
        carga.getComponentes().add(new ComponenteCargaInfoBasica());
        carga.ejecutarComponentes(ctx);
        assertEquals(0, ctx.getErrors());
        new File("05_123456789_20240131.xml").delete();
        new ComponenteValidaColObl().ejecutarComponente(ctx);
        assertEquals(0, ctx.getErrors());
        ((Tipo4) ((MatrizDispersa) ctx.getReg4Recibi().get("100_1")).getCell(10, 1)).setValor_rep(" ");
        new ComponenteValidaColObl().ejecutarComponente(ctx);
        assertEquals(1, ctx.getErrors());
        ctx.getConnection().rollback();
        ctx.getConnection().close();
    }

    /** A start event (type 0) that changes the area makes ComponenteCargaInfoBasica read the formats of the new area. */
    @Test
    void eventoDeInicioCambiaElAreaDeLosFormatos() throws Exception {
        BaseDatosPrueba.ejecutar(c, "UPDATE STRADMIN.STR_REL_FORMATO SET STRCODARE = 2 WHERE STRCODFOR = 200");
        BaseDatosPrueba.ejecutar(c, "INSERT INTO STRADMIN.STR_GRL_FORMULAS (STRCOTIFO, STRCODEFO, STRDEDEFO, STRDEFFOR, STRESTFOR,"
                + " STRAPLVAR, STRCODFOR, STRCOUNCA, STRAPLBL, STRLANGUAGE) VALUES (0, 901, 'AREA 2', '<formula>"
                + "<parametro nombre=\"id_tipo\" value=\"0\"/><parametro nombre=\"id\" value=\"901\"/><parametro nombre=\"strlanguage\""
                + " value=\"JAVASCRIPT\"/><strformula>CurrentContext.setArea(2);</strformula></formula>', '1', 'N', 100, 1, 'N', 'JAVASCRIPT')");
        BaseDatosPrueba.ejecutar(c, "INSERT INTO STRADMIN.STR_REL_FORMULA (STRCOTIIN, STRCOTIFO, STRCODEFO, STRCODPER, STRNITSO,"
                + " STRFECINI, STRTIPAPL, STRCODFASE, STRORDEN, STRCODARE) VALUES (5, 0, 901, 1, 123456789, '2000-01-01 00:00:00', 0, 1, 2, 1)");
        enviar("run/muestras/05_123456789_20240131.str");
        Contexto ctx = nuevoContexto("TODO", 1);
        ctx.setFinalizer(null);
        EjecutaComponentes carga = new EjecutaComponentes();
        carga.getComponentes().add(new ComponenteCargarArchivo());
        carga.getComponentes().add(new ComponenteValidarArchivo());
        carga.getComponentes().add(new ComponenteCargaInfoBasica());
        carga.ejecutarComponentes(ctx);
        new File("05_123456789_20240131.xml").delete();
        assertEquals(0, ctx.getErrors());
        assertEquals(2, ctx.getArea());
        // format 200 applies to area 2 only now; format 100 to every area
        assertEquals("[100, 200]", new TreeSet<Object>(ctx.getReg2Enviar().keySet()).toString());
        assertEquals(3, ctx.getCotifo());
        ctx.getConnection().rollback();
        ctx.getConnection().close();
    }
}
