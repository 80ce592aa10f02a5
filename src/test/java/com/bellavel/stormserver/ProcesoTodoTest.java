package com.bellavel.stormserver;

import static org.junit.jupiter.api.Assertions.*;

import com.bellavel.BaseDatosPrueba;
import com.bellavel.storm.parser.stormlang.arbol.ContextoPrecision;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;

import java.io.File;
import java.io.FileReader;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import stubs.DespachadorLocal;

/**
 * A pending submission of the demo report (run/seed.sql, run/muestras) claimed through the
 * dispatcher stand-in and processed by the TODO chain of run/configuracionServer.xml, as a worker
 * of queue 1 runs it.
 */
class ProcesoTodoTest {

    private static final String VALIDO = "run/muestras/05_123456789_20240131.str";
    private static final String CON_ERROR = "run/muestras/error/05_123456789_20240131.str";

    private static Contexto todo;

    private String url;
    private Connection con;
    private DespachadorLocal despachador;
    private String endpoint;

    @BeforeAll
    static void configurar() {
        new File("log/respuestas").mkdirs();
        new File("backupRepr").mkdirs();
        ContextoPrecision.setScale(4);
        ConfiguracionServer.setTotalFilas(999999);
        ConfiguracionServer.setBloque(13);
        ConfiguracionServer.setSavefileSystem(false);
        ConfiguracionServer.setGeneraXMLResponse(false);
        todo = (Contexto) new FileSystemXmlApplicationContext("run/configuracionServer.xml").getBean("TODO");
    }

    @BeforeEach
    void iniciar() throws Exception {
        url = BaseDatosPrueba.nuevaUrl();
        con = DriverManager.getConnection(url);
        try (FileReader semilla = new FileReader("run/seed.sql")) {
            RunScript.execute(con, semilla);
        }
        int puerto;
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        despachador = new DespachadorLocal(puerto, DriverManager.getConnection(url));
        despachador.iniciar();
        endpoint = "http://localhost:" + puerto + "/dispatcher/STORMWs";
    }

    @AfterEach
    void detener() throws Exception {
        despachador.detener();
        con.close();
    }

    private void enviar(String nombre, byte[] archivo) throws Exception {
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO STR_CTL_CODIGO_TXS (STRNOMARC, STRARCENV, STRNITSO,"
                + " STRCOTIIN, STRFECBAL, STRFECREC, STRHORREC, STRCODPER, STRCODRES, STRPRIORI)"
                + " VALUES (?, ?, 123456789, 5, '2024-01-31 00:00:00', CURRENT_DATE, '10:00:00', 1, 2, 0)")) {
            ps.setString(1, nombre);
            ps.setBytes(2, archivo);
            ps.executeUpdate();
        }
    }

    /** One cycle of the queue-1 worker: a clone of the TODO bean and of its components (RunServer.getBooleanState). */
    private int procesar() throws Exception {
        Contexto contexto = (Contexto) todo.clone();
        contexto.setWsEndpoint(endpoint);
        contexto.setJdbcURL(url);
        contexto.setJdbcUser("");
        contexto.setJdbcPasswd("");
        contexto.setDriverClass("org.h2.Driver");
        contexto.setMaxCar(3500);
        contexto.setColaId(1);
        contexto.setColaName("todo");
        contexto.setHoraRec("10:00:00");
        EjecutaComponentes ejecutor = new EjecutaComponentes();
        for (Object c : todo.getListComponents()) {
            ejecutor.getComponentes().add(((Componente) c).clone());
        }
        try {
            return ejecutor.ejecutarComponentes(contexto);
        } finally {
            if (contexto.getConnection() != null) {
                contexto.getConnection().close();
            }
        }
    }

    private List<String> filas(String sql) throws Exception {
        List<String> filas = new ArrayList<String>();
        ResultSet rs = con.createStatement().executeQuery(sql);
        while (rs.next()) {
            StringBuilder fila = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                fila.append(i > 1 ? " " : "").append(rs.getString(i));
            }
            filas.add(fila.toString());
        }
        return filas;
    }

    private String respuesta() throws Exception {
        return filas("SELECT STRCODRES, UTF8TOSTRING(STRARCRES) FROM STR_CTL_CODIGO_TXS").get(0);
    }

    private void comprobarAceptado() throws Exception {
        String respuesta = respuesta();
        // 1: stored, alert formulas ran
        assertTrue(respuesta.startsWith("1 "), respuesta);
        assertTrue(respuesta.contains("INFORMACION RECIBIDA CORRECTAMENTE"), respuesta);
        // reported cells; column 5 = 1500 * 2 (assignment), then + 1 in the database (DB assignment);
        // row 20 is the T total of column 1
        assertEquals(List.of("100 1 10 1 1500.0 1500", "100 1 10 2 0.0 ABC", "100 1 10 3 0.0 2024/01/15",
                "100 1 10 4 1.0 1", "100 1 10 5 1501.0 1501.0", "100 1 20 1 1500.0 1500.0", "200 1 10 1 250.0 250"),
                filas("SELECT STRCODFOR, STRCOUNCA, STRCODREN, STRCODCOL, STRVALREP, STRTEXREP FROM STR_TRA_FTO_1"
                        + " ORDER BY 1, 2, 3, 4"));
        assertEquals(List.of("100", "200"), filas("SELECT STRPATFOR FROM STR_CTL_REG2_RECIBI ORDER BY 1"));
        // the alert (type 4) and the indicator (type 1, value / 1000)
        assertEquals(List.of("1 1.5 -", "4 0.0 EL VALOR REPORTADO SUPERA 1000"),
                filas("SELECT STRCOTIFO, STRVALIND, STRVALFOR FROM STR_TRA_INDICES ORDER BY 1"));
    }

    @Test
    void informeValidoSeGuardaYSinPendientesNadaCambia() throws Exception {
        enviar("05_123456789_20240131.str", Files.readAllBytes(Paths.get(VALIDO)));

        assertEquals(1, procesar());
        comprobarAceptado();

        String antes = respuesta();
        assertEquals(0, procesar());
        assertEquals(antes, respuesta());
        assertEquals(7, filas("SELECT * FROM STR_TRA_FTO_1").size());
    }

    @Test
    void celdaErradaSeRechazaConElMensaje() throws Exception {
        enviar("05_123456789_20240131.str", Files.readAllBytes(Paths.get(CON_ERROR)));

        procesar();

        String respuesta = respuesta();
        assertTrue(respuesta.startsWith("0 "), respuesta);
        assertTrue(respuesta.contains("C4E00004: EL VALOR 2024/13/45 NO CUMPLE LA REGLA FECHAS (FILA 10 COLUMNA 3 BLOQUE 1"
                + " FORMULARIO 100)"), respuesta);
        assertTrue(filas("SELECT * FROM STR_TRA_FTO_1").isEmpty());
        assertTrue(filas("SELECT * FROM STR_TRA_INDICES").isEmpty());
    }

    @Test
    void informeFirmadoSeDesenvuelve() throws Exception {
        KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
        generador.initialize(2048);
        KeyPair llaves = generador.generateKeyPair();
        X500Name nombre = new X500Name("CN=Entidad de prueba");
        ContentSigner firmante = new JcaContentSignerBuilder("SHA256withRSA").build(llaves.getPrivate());
        X509Certificate certificado = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                nombre, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), nombre,
                llaves.getPublic()).build(firmante));
        CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
        cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(llaves.getPrivate()), certificado));
        cms.addCertificates(new JcaCertStore(List.of(certificado)));
        byte[] firmado = cms.generate(new CMSProcessableByteArray(Files.readAllBytes(Paths.get(VALIDO))), true).getEncoded();
        enviar("05_123456789_20240131.str.p7z", firmado);

        assertEquals(1, procesar());
        comprobarAceptado();
    }
}
