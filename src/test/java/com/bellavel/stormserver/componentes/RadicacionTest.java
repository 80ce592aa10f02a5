package com.bellavel.stormserver.componentes;

import static org.junit.jupiter.api.Assertions.*;

import com.bellavel.BaseDatosPrueba;
import com.bellavel.storm.admin.exception.STORMAdminException;
import com.bellavel.storm.parser.stormlang.arbol.ContextoPrecision;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.EjecutaComponentes;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;

import java.io.File;
import java.io.FileReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.h2.tools.RunScript;
import org.jdom.input.SAXBuilder;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import stubs.DespachadorLocal;
import stubs.RadicacionLocal;

/**
 * Filing, publishing and notification components, each run on a Contexto left as a processed
 * submission leaves it, against its local stand-in (stubs.RadicacionLocal; a KRaft Kafka broker
 * for PublicarArchivo).
 */
class RadicacionTest {

    private static final String LLAVE = "05_123456789_20240131";
    private static RadicacionLocal standIn;
    private static String base;
    @TempDir
    static Path cargas;

    private String url;
    private Connection conexion;
    private Contexto contexto;

    @TempDir
    Path dir;

    @BeforeAll
    static void iniciarStandIn() throws Exception {
        standIn = new RadicacionLocal(18581, cargas.toFile()); // STORM_POSTAL_ENDPOINT of the pom's surefire settings
        standIn.iniciar();
        base = "http://localhost:" + standIn.getPuerto();
    }

    @AfterAll
    static void detenerStandIn() {
        standIn.detener();
    }

    /** Submission 7 (NIT 123456789, report 5, cut 2024-01-31, period 3) as loaded and processed. */
    @BeforeEach
    void envioProcesado() throws Exception {
        url = BaseDatosPrueba.nuevaUrl();
        conexion = DriverManager.getConnection(url);
        BaseDatosPrueba.ejecutar(conexion,
                "INSERT INTO STR_CTL_CODIGO_TXS (STRSECUENCIA, STRNITSO, STRCOTIIN, STRFECBAL, STRFECREC, STRHORREC,"
                        + " STRCODRES, STRNUCOLA, STRCODPER, STRNOMARC, STRARCENV) VALUES (7, 123456789, 5,"
                        + " '2024-01-31 00:00:00', '2024-02-05 00:00:00', '10:00:00', 3, 2, 3, '" + LLAVE + ".str',"
                        + " STRINGTOUTF8('contenido del envio'))",
                "INSERT INTO STR_GRL_ENTIDADES VALUES (123456789, 'Entidad de Prueba', 1, 2, '800123456')",
                "INSERT INTO STR_GRL_INFORMES VALUES (5, 'Balance General', '0')",
                "INSERT INTO STR_GRL_SERVIDORES (ID_SERVIDOR, NOMBRE, IP, ESTADO) VALUES (1, 'servidor local', 'localhost', '1')",
                "INSERT INTO STR_TRA_COLAS VALUES (2, 1, 'sinalertas', '1', '0', 2, NULL)",
                "INSERT INTO STR_GRL_FILESYSTEM VALUES (1, '" + dir.toString().replace('\\', '/') + "', 1)",
                "INSERT INTO STR_GRL_FILE VALUES (7, 1, '" + LLAVE + ".str', '2024-02-05 10:00:00')");
        contexto = new Contexto();
        contexto.setConnection(DriverManager.getConnection(url));
        contexto.setNit("123456789");
        contexto.setCotiIn(5);
        contexto.setCodPer(3);
        contexto.setFecCort(Timestamp.valueOf("2024-01-31 00:00:00"));
        contexto.setFecRec(Timestamp.valueOf("2024-02-05 00:00:00"));
        contexto.setHoraRec("10:00:00");
        contexto.setFechaLlegadaFile(Timestamp.valueOf("2024-02-05 10:00:00"));
        contexto.setSecuencia(7);
        contexto.setColaId(2);
        contexto.setIdTipoProc(2);
        contexto.setArea(1);
        contexto.setKey_logger(LLAVE);
        contexto.setArchivoProceso(new File(LLAVE + ".xml"));
        standIn.recibidas.clear();
    }

    private String valor(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(url); ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private List<RadicacionLocal.Solicitud> recibidas(String ruta) {
        synchronized (standIn.recibidas) {
            return standIn.recibidas.stream().filter(s -> s.ruta.equals(ruta)).collect(Collectors.toList());
        }
    }

    /** FOREST through Axis: the filing number and date land on the submission's row. */
    @Test
    void radicadorRadicaEnForest() throws Exception {
        ConfiguracionServer.setUrlRadicacionForest(base + "/forest");

        assertEquals(0, new ComponenteRadicador().ejecutarComponente(contexto));

        RadicacionLocal.Solicitud s = recibidas("/forest").get(0);
        // number, operation, then the 25 rpc arguments: nomarch, numter and nomter are 19-21
        assertEquals("radicarEnFOREST", s.datos.get(1));
        assertEquals(27, s.datos.size());
        assertEquals(List.of(LLAVE, "800123456", "Entidad de Prueba"), s.datos.subList(20, 23));
        assertEquals(s.datos.get(0), valor("SELECT STRNUMRAD FROM STR_CTL_CODIGO_TXS WHERE STRSECUENCIA = 7"));
        assertNotNull(valor("SELECT STRFECRAD FROM STR_CTL_CODIGO_TXS WHERE STRSECUENCIA = 7"));

        // FOREST unreachable: the filing fails instead of going on without a number
        ConfiguracionServer.setUrlRadicacionForest("http://localhost:1/forest");
        assertThrows(RemoteException.class, () -> new ComponenteRadicador().ejecutarComponente(contexto));
    }

    /** GDOCS upload: the sent file is kept, and the returned number and filing time go to every reg2 row. */
    @Test
    void radicaGdocsSubeElArchivoYGuardaElNumero() throws Exception {
        BaseDatosPrueba.ejecutar(conexion, "INSERT INTO STR_GDOCS_PRO VALUES (3, 77)",
                "INSERT INTO STR_CTL_REG2_RECIBI (STRCOTIIN, STRNITSO, STRPATFOR, STRINDREC) VALUES (5, 123456789, 100, 7), (5, 123456789, 200, 7)");
        ConfiguracionServer.setUrlGdocs(base + "/gdocs/stormupload.do?stormupload=1");

        assertEquals(0, new ComponenteRadicaGDOCS().ejecutarComponente(contexto));
        contexto.getConnection().commit(); // the component leaves the commit to the finalizer

        RadicacionLocal.Solicitud s = recibidas("/gdocs/stormupload.do").get(0);
        assertTrue(s.consulta.contains("&nit=123456789&codPro=77&tipInf=5&numDoc=7&"), s.consulta);
        assertTrue(s.consulta.contains("&nomInf=Balance%20General&codArea=1"), s.consulta);
        assertEquals("contenido del envio", Files.readString(cargas.resolve(s.datos.get(1))));
        assertEquals("2", valor("SELECT COUNT(*) FROM STR_CTL_REG2_RECIBI WHERE STRNUMRAD = '" + s.datos.get(0) + "'"));
        String fecrad = valor("SELECT MIN(STRFECRAD) FROM STR_CTL_REG2_RECIBI");
        assertTrue(Timestamp.valueOf(fecrad).getTime() > System.currentTimeMillis() - 60000, fecrad);

        // GDOCS unreachable: the filing fails instead of passing for done
        ConfiguracionServer.setUrlGdocs("http://localhost:1/gdocs/stormupload.do?stormupload=1");
        assertThrows(Exception.class, () -> new ComponenteRadicaGDOCS().ejecutarComponente(contexto));
    }

    /** Postal: the response text goes as base64 JSON, and the returned number is stored by sequence. */
    @Test
    void radicarPostalGuardaElRadicado() throws Exception {
        contexto.setArchivoRespuesta("Procesado OK (5)");

        assertEquals(0, new ComponenteRadicarPostal().ejecutarComponente(contexto));

        RadicacionLocal.Solicitud s = recibidas("/postal").get(0);
        assertEquals(List.of("5", "123456789", "Procesado OK (5)"), s.datos.subList(1, 4));
        assertEquals(s.datos.get(0), valor("SELECT STRNUMRAD FROM STR_CTL_CODIGO_TXS WHERE STRSECUENCIA = 7"));
    }

    /** XBRL: no STR_GRL_FILE row stops it; with the row the instance is written beside the process file. */
    @Test
    void generarXbrlEscribeLaInstancia() throws Exception {
        contexto.setSecuencia(8);
        assertThrows(STORMAdminException.class, () -> new ComponenteGenerarXbrl().ejecutarComponente(contexto));

        File proceso = new File(getClass().getResource("/xbrl/" + LLAVE + ".xml").toURI());
        contexto.setSecuencia(7);
        contexto.setArchivoProceso(proceso);
        File salida = new File(LLAVE + ".xbrl");
        try {
            assertEquals(1, new ComponenteGenerarXbrl().ejecutarComponente(contexto));
            assertEquals("xbrl", new SAXBuilder().build(salida).getRootElement().getName());
        } finally {
            salida.delete();
        }
    }

    /** Kafka: the stored .str goes to STORM_FILES_TOPIC keyed by sequence, on a local KRaft broker. */
    @Test
    void publicarArchivoEnviaElStrAKafka() throws Exception {
        // the stored file missing: an error, not a publication
        assertEquals(0, new ComponentePublicarArchivo().ejecutarComponente(contexto));
        assertEquals(1, contexto.getErrors());

        Path diaDir = Files.createDirectories(dir.resolve("2024/02/05"));
        Files.writeString(diaDir.resolve("7.str"), "datos del reporte");
        int puerto = 18592; // STORM_KAFKA_BOOTSTRAP of the pom's surefire settings
        KafkaRaftServer broker = iniciarBroker(puerto, puertoLibre(), dir.resolve("kafka"));
        try {
            assertEquals(0, new ComponentePublicarArchivo().ejecutarComponente(contexto));

            Properties p = new Properties();
            p.put("bootstrap.servers", "localhost:" + puerto);
            p.put("group.id", "prueba");
            p.put("auto.offset.reset", "earliest");
            p.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
            p.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
            try (KafkaConsumer<String, String> consumidor = new KafkaConsumer<String, String>(p)) {
                consumidor.subscribe(Collections.singletonList("STORM_FILES_TOPIC"));
                ConsumerRecord<String, String> r = null;
                for (int i = 0; i < 20 && r == null; i++) {
                    for (ConsumerRecord<String, String> x : consumidor.poll(Duration.ofSeconds(1))) {
                        r = x;
                    }
                }
                assertNotNull(r, "nada publicado");
                assertEquals("7", r.key());
                JSONObject v = new JSONObject(r.value());
                assertEquals("123456789", v.getString("companyId"));
                assertEquals(LLAVE + ".str", v.getString("documentName"));
                assertEquals("datos del reporte", new String(Base64.getDecoder().decode(v.getString("documentContent")), StandardCharsets.UTF_8));
            }
        } finally {
            broker.shutdown();
            broker.awaitShutdown();
        }
    }

    /**
     * Finalizer after a clean run: code 5 stored, token asked with the password grant, index
     * called; a failed index call is retried once with the token renewed meanwhile.
     */
    @Test
    void finalizerNotificaElIndiceDeRecepcion() throws Exception {
        ConfiguracionServer.setUrlToken(base + "/token");
        ConfiguracionServer.setClientId("storm");
        ConfiguracionServer.setClientSecret("secreto");
        ConfiguracionServer.setUser("servidor");
        ConfiguracionServer.setPassword("clave");
        ConfiguracionServer.setUrlServicio(base + "/indice");
        standIn.segundosToken = 0;
        standIn.fallosIndice = 1;
        File log = new File("log/respuestas/" + LLAVE + ".log");
        log.getParentFile().mkdirs();
        Files.writeString(log.toPath(), "sin errores\n");
        try {
            assertEquals(1, new ComponenteFinalizer().ejecutarComponente(contexto));
        } finally {
            standIn.segundosToken = 300;
            standIn.fallosIndice = 0;
            log.delete();
        }

        assertEquals("5", valor("SELECT STRCODRES FROM STR_CTL_CODIGO_TXS WHERE STRSECUENCIA = 7"));
        List<RadicacionLocal.Solicitud> tokens = recibidas("/token");
        assertEquals("Basic " + Base64.getEncoder().encodeToString("storm:secreto".getBytes()), tokens.get(0).autorizacion);
        assertEquals("scope=openid&grant_type=password&password=clave&username=servidor", tokens.get(0).texto());
        List<RadicacionLocal.Solicitud> indice = recibidas("/indice");
        assertEquals(2, indice.size());
        assertEquals("codigoEntidad=123456789&fechaCorte=2024-01-31&periodicidad=3&codigoInforme=5", indice.get(0).consulta);
        assertEquals(List.of("503"), indice.get(0).datos);
        assertEquals(List.of("200"), indice.get(1).datos);
        assertEquals("Bearer " + tokens.get(tokens.size() - 1).datos.get(0), indice.get(1).autorizacion);
    }

    /**
     * The TODO chain of run/configuracionRadicacion.xml on the demo report (run/seed.sql) taken from
     * the file store, as a queue-1 worker runs it: the report is stored, then filed (FOREST number
     * replaced by the postal one on the submission, GDOCS number on the reg2 rows), published, turned
     * into XBRL, and the index notified.
     */
    @Test
    void cadenaTodoDeConfiguracionRadicacion() throws Exception {
        String urlDemo = BaseDatosPrueba.nuevaUrl();
        Connection demo = DriverManager.getConnection(urlDemo);
        try (FileReader semilla = new FileReader("run/seed.sql")) {
            RunScript.execute(demo, semilla);
        }
        try (PreparedStatement ps = demo.prepareStatement("INSERT INTO STR_CTL_CODIGO_TXS (STRNOMARC, STRARCENV, STRNITSO,"
                + " STRCOTIIN, STRFECBAL, STRFECREC, STRHORREC, STRCODPER, STRCODRES, STRPRIORI)"
                + " VALUES ('05_123456789_20240131.str', ?, 123456789, 5, '2024-01-31 00:00:00', CURRENT_DATE, '10:00:00', 1, 2, 0)")) {
            ps.setBytes(1, Files.readAllBytes(Path.of("run/muestras/" + LLAVE + ".str")));
            ps.executeUpdate();
        }
        BaseDatosPrueba.ejecutar(demo,
                "INSERT INTO STR_GRL_FILESYSTEM VALUES (1, '" + dir.toString().replace('\\', '/') + "', 1)",
                "INSERT INTO STR_GRL_FILE VALUES (1, 1, '" + LLAVE + ".str', '2024-02-05 10:00:00')");
        Files.copy(Path.of("run/muestras/" + LLAVE + ".str"), Files.createDirectories(dir.resolve("2024/02/05")).resolve("1.str"));
        new File("log/respuestas").mkdirs();
        ContextoPrecision.setScale(4);
        ConfiguracionServer.setTotalFilas(999999);
        ConfiguracionServer.setBloque(13);
        ConfiguracionServer.setGeneraXMLResponse(false);
        ConfiguracionServer.setUrlRadicacionForest(base + "/forest");
        ConfiguracionServer.setUrlGdocs(base + "/gdocs/stormupload.do?stormupload=1");
        ConfiguracionServer.setUrlToken(base + "/token");
        ConfiguracionServer.setClientId("storm");
        ConfiguracionServer.setClientSecret("secreto");
        ConfiguracionServer.setUser("servidor");
        ConfiguracionServer.setPassword("clave");
        ConfiguracionServer.setUrlServicio(base + "/indice");
        Contexto todo = (Contexto) new FileSystemXmlApplicationContext("run/configuracionRadicacion.xml").getBean("TODO");
        Contexto ctx = (Contexto) todo.clone();
        EjecutaComponentes ejecutor = new EjecutaComponentes();
        for (Object c : todo.getListComponents()) {
            ejecutor.getComponentes().add(((Componente) c).clone());
        }
        int puerto = puertoLibre();
        DespachadorLocal despachador = new DespachadorLocal(puerto, DriverManager.getConnection(urlDemo));
        despachador.iniciar();
        ctx.setWsEndpoint("http://localhost:" + puerto + "/dispatcher/STORMWs");
        ctx.setJdbcURL(urlDemo);
        ctx.setJdbcUser("");
        ctx.setJdbcPasswd("");
        ctx.setDriverClass("org.h2.Driver");
        ctx.setMaxCar(3500);
        ctx.setColaId(1);
        ctx.setColaName("todo");
        ctx.setHoraRec("10:00:00");
        KafkaRaftServer broker = iniciarBroker(18592, puertoLibre(), dir.resolve("kafka"));
        ConfiguracionServer.setSavefileSystem(true);
        File xbrl = new File(LLAVE + ".xbrl");
        try {
            assertEquals(1, ejecutor.ejecutarComponentes(ctx));
            assertTrue(xbrl.isFile());
        } finally {
            ConfiguracionServer.setSavefileSystem(false);
            ctx.getConnection().close();
            despachador.detener();
            broker.shutdown();
            broker.awaitShutdown();
            xbrl.delete();
        }

        url = urlDemo;
        assertEquals("1", valor("SELECT STRCODRES FROM STR_CTL_CODIGO_TXS"));
        assertEquals(recibidas("/postal").get(0).datos.get(0), valor("SELECT STRNUMRAD FROM STR_CTL_CODIGO_TXS"));
        assertNotNull(valor("SELECT STRFECRAD FROM STR_CTL_CODIGO_TXS"));
        assertEquals(1, recibidas("/forest").size());
        assertEquals("2", valor("SELECT COUNT(*) FROM STR_CTL_REG2_RECIBI WHERE STRNUMRAD = '"
                + recibidas("/gdocs/stormupload.do").get(0).datos.get(0) + "'"));
        assertEquals("codigoEntidad=123456789&fechaCorte=2024-01-31&periodicidad=1&codigoInforme=5",
                recibidas("/indice").get(0).consulta);
    }

    private static int puertoLibre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A combined broker+controller in KRaft mode, storage formatted as kafka-storage does. */
    private static KafkaRaftServer iniciarBroker(int puerto, int puertoControlador, Path logs) throws Exception {
        Properties p = new Properties();
        p.put("process.roles", "broker,controller");
        p.put("node.id", "1");
        p.put("controller.quorum.voters", "1@localhost:" + puertoControlador);
        p.put("listeners", "PLAINTEXT://localhost:" + puerto + ",CONTROLLER://localhost:" + puertoControlador);
        p.put("advertised.listeners", "PLAINTEXT://localhost:" + puerto);
        p.put("controller.listener.names", "CONTROLLER");
        p.put("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
        p.put("log.dirs", logs.toString());
        p.put("offsets.topic.replication.factor", "1");
        p.put("offsets.topic.num.partitions", "1");
        p.put("transaction.state.log.replication.factor", "1");
        p.put("transaction.state.log.min.isr", "1");
        p.put("group.initial.rebalance.delay.ms", "0");
        Path conf = logs.resolveSibling("kafka.properties");
        try (java.io.Writer w = Files.newBufferedWriter(conf)) {
            p.store(w, null);
        }
        assertEquals(0, kafka.tools.StorageTool.execute(new String[] { "format", "-t",
                org.apache.kafka.common.Uuid.randomUuid().toString(), "-c", conf.toString() }));
        KafkaRaftServer broker = new KafkaRaftServer(KafkaConfig.fromProps(p), org.apache.kafka.common.utils.Time.SYSTEM);
        broker.startup();
        return broker;
    }
}
