package com.bellavel.stormserver;

import static org.junit.jupiter.api.Assertions.*;

import com.bellavel.stormserver.component.base.Contexto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import stubs.DespachadorLocal;

/**
 * The other input formats and the relational store, each submitted as a pending transmission and
 * run once by a RunServer worker of queue 1 (configurations of run/, database in memory from
 * run/schema.sql + run/seed.sql, dispatcher stand-in).
 */
class FormatosTest {

    private static final String URL = "jdbc:h2:mem:formatos;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    private static Connection c;
    private static DespachadorLocal despachador;

    @BeforeAll
    static void iniciar() throws Exception {
        c = DriverManager.getConnection(URL, "sa", "storm");
        try (FileReader esquema = new FileReader("run/schema.sql"); FileReader semilla = new FileReader("run/seed.sql")) {
            RunScript.execute(c, esquema);
            RunScript.execute(c, semilla);
        }
        c.setSchema("STRADMIN");
        Files.createDirectories(Paths.get("log/respuestas"));
        ConfiguracionServer.setTotalFilas(999999);
        ConfiguracionServer.setBloque(13);
        despachador = new DespachadorLocal(19081, DriverManager.getConnection(URL + ";SCHEMA=STRADMIN", "sa", "storm"));
        despachador.iniciar();
    }

    @AfterAll
    static void terminar() {
        despachador.detener();
    }

    /** Submits a file of run/muestras as a pending transmission of entity 123456789 and returns its sequence. */
    private static long enviar(String muestra, int cotiin, boolean conArchivo) throws Exception {
        c.createStatement().executeUpdate("DELETE FROM STR_TRA_FTO_1 WHERE STRCOTIIN = " + cotiin);
        Path archivo = Paths.get("run/muestras", muestra);
        PreparedStatement ps = c.prepareStatement("INSERT INTO STR_CTL_CODIGO_TXS (STRNOMARC, STRARCENV, STRNITSO, STRCOTIIN,"
                + " STRFECBAL, STRFECREC, STRHORREC, STRCODPER, STRCODRES, STRPRIORI) VALUES (?, ?, 123456789, ?,"
                + " '2024-01-31 00:00:00', '2024-02-01', '09:00:00', 1, 2, 0)", new String[] {"STRSECUENCIA"});
        ps.setString(1, archivo.getFileName().toString());
        ps.setBytes(2, conArchivo ? Files.readAllBytes(archivo) : null);
        ps.setInt(3, cotiin);
        ps.executeUpdate();
        ResultSet rs = ps.getGeneratedKeys();
        rs.next();
        return rs.getLong(1);
    }

    /** One run of queue 1 with the TODO bean of the given run/ configuration; returns the result and response. */
    private static String correr(String configuracion, long secuencia) throws Exception {
        try (FileSystemXmlApplicationContext ac = new FileSystemXmlApplicationContext("run/" + configuracion,
                "src/test/resources/formatos/base.xml")) {
            RunServer w = new RunServer("todo", 1, 1000L);
            w.setAppContext(ac);
            w.setContexto((Contexto) ac.getBean("TODO"));
            w.getBooleanState();
        }
        return valor("SELECT STRCODRES || ' ' || UTF8TOSTRING(STRARCRES) FROM STR_CTL_CODIGO_TXS WHERE STRSECUENCIA = " + secuencia);
    }

    private static String valor(String sql) throws Exception {
        ResultSet rs = c.createStatement().executeQuery(sql);
        return rs.next() ? rs.getString(1) : null;
    }

    /** Opens the authorization of a report: 'T' first transmission, 'R' retransmission. */
    private static void autorizar(int cotiin, String objeto) throws Exception {
        c.createStatement().executeUpdate("UPDATE STR_CTL_AUTORIZA SET STROBJAUT = '" + objeto + "', STRINDREC = 0, STRPROCSER = 0"
                + " WHERE STRCOTIIN = " + cotiin);
    }

    /** The cells of report 5 stored in str_tra_fto_1. */
    private static String celdas() throws Exception {
        return valor("SELECT LISTAGG(STRCODFOR || '_' || STRCODREN || '_' || STRCODCOL || '=' || STRTEXREP, ',') WITHIN GROUP"
                + " (ORDER BY STRCODFOR, STRCODREN, STRCODCOL) FROM STR_TRA_FTO_1 WHERE STRCOTIIN = 5");
    }

    /** The rows of the relational table for one transmission. */
    private static String relacional(long secuencia) throws Exception {
        return valor("SELECT LISTAGG(CONCAT(STRCODREN, ':', VALOR, ' ', NOMBRE, ' ', STRCODLIS_CLASE, '-', STRCODPAR_CLASE), ',')"
                + " WITHIN GROUP (ORDER BY STRCODREN) FROM DEMO_RELACIONAL WHERE SECUENCIA = " + secuencia);
    }

    @Test
    void planoTxt() throws Exception {
        autorizar(5, "T");
        long s = enviar("plano/05_123456789_20240131.str", 5, true);
        String r = correr("configuracionServer.xml", s);
        assertTrue(r.startsWith("1 ") && r.contains("INFORMACION RECIBIDA CORRECTAMENTE"), r);
        assertEquals("100_10_1=1500,100_10_2=ABC,100_10_3=2024/01/15,100_10_4=1,100_10_5=1501.0,100_20_1=1500.0", celdas());
    }

    @Test
    void excelDefinicionesAntes() throws Exception {
        autorizar(6, "T");
        long s = enviar("excel/06_123456789_20240131.xlsx", 6, true);
        String r = correr("configuracionFormatos.xml", s);
        assertTrue(r.startsWith("1 ") && r.contains("INFORMACION RECIBIDA CORRECTAMENTE"), r);
        assertEquals("2:1500.0000 ABC -,3:250.0000 DEF -", relacional(s));
    }

    @Test
    void extDesdeElAlmacenDeArchivos(@TempDir Path almacen) throws Exception {
        c.createStatement().executeUpdate("INSERT INTO STR_GRL_FILESYSTEM (STRCODFILESYS, STRDIR, STRACTIVO) VALUES (1, '"
                + almacen.toAbsolutePath() + "', 1)");
        ConfiguracionServer.setSavefileSystem(true);
        try {
            String[] muestras = {"05_123456789_20240131.str", "csv/05_123456789_20240131.str"};
            String esperado = "100_10_1=1500,100_10_2=ABC,100_10_3=2024/01/15,100_10_4=1,100_10_5=1501.0,100_20_1=1500.0,200_10_1=250";
            for (int i = 0; i < muestras.length; i++) {
                autorizar(5, "T");
                long s = enviar(muestras[i], 5, false);
                Path destino = almacen.resolve("2024/02/01/" + s + ".str");
                Files.createDirectories(destino.getParent());
                Files.copy(Paths.get("run/muestras", muestras[i]), destino);
                c.createStatement().executeUpdate("INSERT INTO STR_GRL_FILE VALUES (" + s + ", 1, 'x', '2024-02-01 00:00:00')");
                String r = correr("configuracionExt.xml", s);
                assertTrue(r.startsWith("1 ") && r.contains("INFORMACION RECIBIDA CORRECTAMENTE"), muestras[i] + ": " + r);
                assertEquals(esperado, celdas(), muestras[i]);
            }
        } finally {
            ConfiguracionServer.setSavefileSystem(false);
        }
    }

    @Test
    void relacionalYRetransmision() throws Exception {
        autorizar(6, "T");
        long s = enviar("relacional/06_123456789_20240131.str", 6, true);
        String r = correr("configuracionServer.xml", s);
        assertTrue(r.startsWith("1 ") && r.contains("INFORMACION RECIBIDA CORRECTAMENTE"), r);
        assertEquals("1:1500.7500 ABC -,2:250.0000 DEF -", relacional(s));
        assertEquals("2 2", valor("SELECT STRTOTREG || ' ' || STRREGDB FROM STR_CTL_TXSRECIBIDOS WHERE STRSECUENCIA = " + s));

        // retransmission: the rows of the last transmission that ended well are deleted
        c.createStatement().executeUpdate("UPDATE STR_CTL_CODIGO_TXS SET STRCODRES = 0 WHERE STRCOTIIN = 6 AND STRSECUENCIA <> " + s);
        autorizar(6, "R");
        long s2 = enviar("relacional/retransmision/06_123456789_20240131.str", 6, true);
        r = correr("configuracionServer.xml", s2);
        assertTrue(r.startsWith("1 ") && r.contains("INFORMACION RECIBIDA CORRECTAMENTE"), r);
        assertNull(relacional(s));
        assertEquals("1:99.0000 XYZ -", relacional(s2));
    }

    /** Submits a sample whose report entry has the text 'de' replaced by 'a'. */
    private static long enviarCambiado(String muestra, int cotiin, String de, String a) throws Exception {
        long s = enviar(muestra, cotiin, true);
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(Paths.get("run/muestras", muestra))));
                ZipOutputStream zout = new ZipOutputStream(salida)) {
            ZipEntry entrada = zin.getNextEntry();
            zout.putNextEntry(new ZipEntry(entrada.getName()));
            zout.write(new String(zin.readAllBytes(), "ISO-8859-1").replace(de, a).getBytes("ISO-8859-1"));
        }
        PreparedStatement ps = c.prepareStatement("UPDATE STR_CTL_CODIGO_TXS SET STRARCENV = ? WHERE STRSECUENCIA = " + s);
        ps.setBytes(1, salida.toByteArray());
        ps.executeUpdate();
        return s;
    }

    @Test
    void xmlConCuentaOSecuenciaErradaSeRechaza() throws Exception {
        String[][] cambios = {{"reg_enviados=\"0000000010\"", "reg_enviados=\"0000000011\"", "C2E00015"},
                {"secuencia=\"3\"", "secuencia=\"30\"", "C2E00005"}};
        for (String[] cambio : cambios) {
            autorizar(5, "T");
            long s = enviarCambiado("05_123456789_20240131.str", 5, cambio[0], cambio[1]);
            String r = correr("configuracionServer.xml", s);
            assertTrue(r.startsWith("0 ") && r.contains(cambio[2]), r);
        }
    }

    @Test
    void planoConUnaLineaCortaSeRechaza() throws Exception {
        autorizar(5, "T");
        long s = enviarCambiado("plano/05_123456789_20240131.str", 5, "00000899", "00008\r\n00000899");
        String r = correr("configuracionServer.xml", s);
        assertTrue(r.startsWith("0 ") && r.contains("C2E00025"), r);
    }
}
