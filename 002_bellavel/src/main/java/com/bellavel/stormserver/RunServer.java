/*
 * Starts a queue-processing server and also serves as the worker for each queue. main reads an
 * argument-pair map and a Spring XML context, and opens a JDBC connection. It copies database
 * properties and the server's size caps into ConfiguracionServer and marks the server active. It
 * then registers one RunServer per active queue with a ThreadManager listening on the server's
 * port. Each worker's getBooleanState clones the configured Contexto and its components, fills in
 * connection settings and runs the component chain. While the chain runs, getStatusString can
 * report its progress. finalizarPorFecha marks the worker's queue inactive.
 */
package com.bellavel.stormserver;

import com.bellavel.serverconf.AdminServerFacadeImpl;
import com.bellavel.serverconf.entidades.Cola;
import com.bellavel.serverconf.entidades.Servidor;
import com.bellavel.storm.common.util.Log;
import com.bellavel.storm.parser.stormlang.arbol.ContextoPrecision;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.MidFacadeComponente;
import com.bellavel.stormserver.thread.ComandoVersion;
import com.bellavel.stormserver.thread.CommandMemory;
import com.bellavel.stormserver.thread.CommandMontarHiloDB;
import com.bellavel.stormserver.thread.CommandPauseAll;
import com.bellavel.stormserver.thread.CommandPowerOff;
import com.bellavel.stormserver.thread.CommandStatus;
import com.bellavel.stormserver.thread.CommandStop;
import com.bellavel.stormserver.thread.FactoryServer;
import com.bellavel.stormserver.thread.ThreadManager;
import com.bellavel.stormserver.thread.Warehouse;
import com.bellavel.stormserver.thread.Worker;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.codec.binary.Base64;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class RunServer extends Worker {

    /**
     * Spring context set by main; beans are looked up from it at each run and in
     * finalizarPorFecha, so it must be set before either is called.
     */
    private ApplicationContext appContext;
    /**
     * Non-null only while a component chain runs; getStatusString reads it.
     */
    private EjecutaComponentes exec;
    /**
     * Template context, resolved once from the beans or set through setContexto; each run clones
     * it.
     */
    private Contexto contexto;
    /** The clone the running chain works on, while it runs. */
    private Contexto contextoEnProceso;

    /**
     * The queue id becomes the worker id as text and is parsed back to int for setColaId.
     */
    public RunServer(String nombre, Integer idCola, Long maxTime) {
        super(nombre, idCola.toString());
        this.setMaxWaitTime(maxTime);
    }
    /**
     * Set by main before the database steps that pass it as the server key.
     */
    private static int idServer = 0;

    /**
     * Overwritten with the decoded JDBC password at each run.
     */
    private String decodedPassword = null;
    private byte[] decodedPasswordbyte = null;

    /** Reader sobre el fichero de secuencias externas
     * @return Un BufferedReader sobre el fichero de secuencias
     */
    public static BufferedReader getReaderSeq() {
        // Null when seq.txt was not found at startup.
        return readerSeq;
    }
    /** Fichero de secuencias externas
     * 
     */
    private static BufferedReader readerSeq = null;

    /** Cargar sequencias al comenzar servidor
     * 
     */
    private static void loadSequences() {
        BufferedReader reader = null;

        try {
            // Preparar reader
            reader = new BufferedReader(new FileReader("seq.txt"));
            // asignar reader
            readerSeq = reader;
            Log.getLogger().info("SECUENCIAS EXTERNAS CARGADAS @ " + new Date());
        } catch (FileNotFoundException ex) {
            // logear
            Log.getLogger().info("NO HAY SECUENCIAS EXTERNAS @ " + new Date());
        }
    }

    public static void main(String[] args) throws SQLException {
        // Cargar sequencias
        loadSequences();
        Log.getLogger().info("SERVIDOR INICIALIZADO @ " + new Date());
        HashMap<String, String> params = new HashMap<String, String>();

        if (args.length > 0) {
            if (args.length % 2 != 0) {
                System.err.println("Los parametros son conjunto de pares");
                return;
            }
            // Arguments are key value pairs: "filename conf.xml" maps filename to conf.xml, and a
            // repeated key replaces the earlier value.
            for (int i = 0; i < args.length / 2; i++) {
                params.put(args[i * 2], args[i * 2 + 1]);
            }
        }
        String filename = params.get("filename");

        if (filename == null) {
            filename = "configuracionServer.xml";
        }
        ApplicationContext contexto = new FileSystemXmlApplicationContext(filename);
        // These casts run before the try block, so a bean of another type ends main with a
        // ClassCastException.
        Integer idS = (Integer) contexto.getBean("idServer");
        Integer cifrasPrecision = (Integer) contexto.getBean("cifrasPrecision");
        ContextoPrecision.setScale(cifrasPrecision);
        ConfiguracionServer.setIdServer(idS);
        // Must come before the database calls below, which read the static idServer rather than
        // idS.
        setIdServer(idS);
        Long maxTime = (Long) contexto.getBean("maxTime");

        Warehouse comandos = new Warehouse();

        comandos.registrarComando(new CommandStatus());
        comandos.registrarComando(new CommandMontarHiloDB(contexto));
        comandos.registrarComando(new CommandPauseAll());
        comandos.registrarComando(new CommandStop(contexto));
        comandos.registrarComando(new CommandMemory());
        comandos.registrarComando(new CommandPowerOff(contexto));
        comandos.registrarComando(new ComandoVersion());

        AdminServerFacadeImpl impColas = null;
        try {
            impColas = new AdminServerFacadeImpl();
            String driverClass = (String) contexto.getBean("driverClass");
            String jdbcURL = (String) contexto.getBean("jdbcURL");
            String jdbcUser = (String) contexto.getBean("jdbcUser");
            // The jdbcPasswd bean holds Base64 text; the decoded bytes become a String in the
            // platform default charset.
            byte[] decodedPasswordbyteMain = Base64.decodeBase64((String) contexto.getBean("jdbcPasswd"));
            String decodedPasswordMain = new String(decodedPasswordbyteMain);
            String jdbcPasswd = decodedPasswordMain;
            Class.forName(driverClass);
            // One connection serves both impColas and mid and is closed in the finally block.
            Connection conn = DriverManager.getConnection(jdbcURL, jdbcUser, jdbcPasswd);
            impColas.getManager().setConexion(conn);
            // Cargue información de la base de datos para el servicio
            MidFacadeComponente mid = new MidFacadeComponente(null);
            mid.setConnection(conn);
            String sfs = mid.getDBPropertyValue("stormWeb.saveFileSystem");
            // Only the exact text "1" enables the flag; null or any other value disables it.
            ConfiguracionServer.setSavefileSystem(sfs!=null && sfs.equals("1"));
            String cpdf = mid.getDBPropertyValue("stormWeb.certificadoPDF");
            ConfiguracionServer.setGeneraXMLResponse(cpdf!=null && cpdf.equals("1"));
            String tf = mid.getDBPropertyValue("stormAdmin.FilaTotal");
            // Integer.parseInt throws on a missing or non-numeric value, which jumps to the catch
            // and skips registering all queues.
            ConfiguracionServer.setTotalFilas(Integer.parseInt(tf));
            String mh = mid.getDBPropertyValue("stormServer.MaxHilos");
            ConfiguracionServer.setMaximoHilos(Integer.parseInt(mh));
            String mf = mid.getDBPropertyValue("stormServer.MaxFilas");
            ConfiguracionServer.setMaximoFilas(Integer.parseInt(mf));
            String url = mid.getDBPropertyValue("stormServer.UrlServicio");
            ConfiguracionServer.setUrlServicio(url);
            
            String urlToken = mid.getDBPropertyValue("stormServer.finalizer.urlToken");
            ConfiguracionServer.setUrlToken(urlToken);
            String clientId = mid.getDBPropertyValue("stormServer.finalizer.clientId");
            ConfiguracionServer.setClientId(clientId);
            String clientSecret = mid.getDBPropertyValue("stormServer.finalizer.clientSecret");
            ConfiguracionServer.setClientSecret(clientSecret);
            String user = mid.getDBPropertyValue("stormServer.finalizer.user");
            ConfiguracionServer.setUser(user);
            String pass = mid.getDBPropertyValue("stormServer.finalizer.password");
            ConfiguracionServer.setPassword(pass);
            // "13" is passed as the fallback, so the block size is 13 when the property is absent.
            String bloque = mid.getDBPropertyValue("stormServer.bloqueBatch", "13");
            ConfiguracionServer.setBloque(Integer.parseInt(bloque));
            
            String urlRadicacionForest = mid.getDBPropertyValue("stormServer.urlRadicacionForest");
            ConfiguracionServer.setUrlRadicacionForest(urlRadicacionForest);
            // Passing the current value as the fallback keeps the built-in upload URL when the
            // property is missing.
            ConfiguracionServer.setUrlGdocs(mid.getDBPropertyValue("stormServer.urlGdocs", ConfiguracionServer.getUrlGdocs()));
            ConfiguracionServer.setExtFirma(mid.getDBPropertyValue("stormServer.extFirma", ""));
            ConfiguracionServer.setValidarVersion(mid.getDBPropertyValue("stormServer.validarVersion", ""));

            // Topes de tamano del servidor; deben quedar antes de cargar STORMRestClient
            Map<String, Object> caps = mid.getConfiguracionesServidor(idServer);
            // Each present column is cast to Long, so the map must hold Long values; absent or
            // null keys keep the defaults.
            if (caps.get("STRMIN_XML") != null) {
                ConfiguracionServer.setCapMinXmlBytes((Long) caps.get("STRMIN_XML"));
            }
            if (caps.get("STRMAX_XML") != null) {
                ConfiguracionServer.setCapMaxXmlBytes((Long) caps.get("STRMAX_XML"));
            }
            if (caps.get("STRMIN_CSV") != null) {
                ConfiguracionServer.setCapMinPlanoBytes((Long) caps.get("STRMIN_CSV"));
            }
            if (caps.get("STRMAX_CSV") != null) {
                ConfiguracionServer.setCapMaxPlanoBytes((Long) caps.get("STRMAX_CSV"));
            }

            // Inicializar todos los status de los archivos
            mid.actualizarCodigoRespuestaPorServidorSinProceso(idServer, 2);

            // Marks this server active, passing its id as text.
            impColas.actualizarEstadoServidor("" + idServer, true);

            Servidor server = impColas.recuperarServidor("" + idServer);
            // An address of the form host:port yields the port, so host:20100 gives 20100; no
            // colon, or more than one, leaves 20000.
            String[] vars = server.getIp().split(":");
            int puerto = 20000;
            if (vars.length == 2) {
                puerto = Integer.parseInt(vars[1]);
            }

            Log.getLogger().info("SERVIDOR PUERTO :" + puerto);

            ThreadManager manager = new ThreadManager(comandos, puerto);
            // maxTime from the configuration also sets the daemon restart time.
            manager.getDaemon().setDaemonRestartTime(maxTime);
            manager.setComandos(comandos);

            ArrayList colas = impColas.recuperarColasPorActividad("" + idServer, true);

            for (int i = 0; i < colas.size(); i++) {
                Cola colaLeida = (Cola) colas.get(i);
                RunServer newWork = FactoryServer.getRunServer(contexto, colaLeida);
                newWork.setAppContext(contexto);
                // A queue whose worker cannot be registered is marked inactive, and the loop
                // continues with the next queue.
                if (!manager.registerThread(newWork, newWork.getNom())) {
                    Log.getLogger().info("Fallo para " + colaLeida.getIdCola());
                    impColas.actualizarEstado(colaLeida.getIdCola(), false);

                }
            }
        } catch (Exception e) {
            // Any startup failure is only printed; main then closes the connection and returns.
            e.printStackTrace();
        } finally {
            // The connection is closed after startup whether it succeeded or not; close can throw
            // SQLException, which main declares.
            if (impColas != null && impColas.getManager().getConexion() != null) {
                impColas.getManager().getConexion().close();
            }
        }

    }

    @Override
    public boolean getBooleanState() {
        // Stays false on any exception, including a missing bean or a failed clone.
        boolean ret = false;
        try {

            // The bean named contextName holds the name of the Contexto bean to use.
            if (contexto == null) {
                ApplicationContext ac = this.getAppContext();
                String contextName = (String) ac.getBean("contextName");
                contexto = (Contexto) ac.getBean(contextName);
            }
            // Each run works on a fresh clone, and only the clone receives the settings below.
            Contexto contextoClonado = (Contexto) contexto.clone();

            String endpoint = getAppContext().getBean("endpoint").toString();
            String jdbcURL = getAppContext().getBean("jdbcURL").toString();
            String jdbcUser = getAppContext().getBean("jdbcUser").toString();
            this.decodedPasswordbyte = Base64.decodeBase64(getAppContext().getBean("jdbcPasswd").toString());
            this.decodedPassword = new String(decodedPasswordbyte);

            String jdbcPasswd = this.decodedPassword;
            String msgServerURL = getAppContext().getBean("msgServerURL").toString();
            String msgServerPort = getAppContext().getBean("msgServerPort").toString();
            String driverClass = getAppContext().getBean("driverClass").toString();
            // maxCar must be an Integer bean, or the cast throws and the run returns false.
            int maxCar = (Integer) getAppContext().getBean("maxCar");

            contextoClonado.setWsEndpoint(endpoint);
            contextoClonado.setMsgServerURL(msgServerURL);
            contextoClonado.setMsgServerPort(msgServerPort);
            contextoClonado.setJdbcURL(jdbcURL);
            contextoClonado.setJdbcUser(jdbcUser);
            contextoClonado.setJdbcPasswd(jdbcPasswd);
            contextoClonado.setDriverClass(driverClass);
            contextoClonado.setMaxCar(maxCar);
            // getId holds the queue id given to the constructor, so parseInt succeeds for it.
            contextoClonado.setColaId(Integer.parseInt(this.getId()));
            contextoClonado.setColaName(this.getNom());
            EjecutaComponentes ejecutor = new EjecutaComponentes();
            // Components are taken from the template's list, and each one is cloned into the new
            // executor.
            List components = contexto.getListComponents();
            for (int i = 0; i < components.size(); i++) {
                Componente c = (Componente) components.get(i);
                ejecutor.getComponentes().add(c.clone());
            }

            // Set before the chain starts, so getStatusString can name the file and the component
            // in progress.
            this.contextoEnProceso = contextoClonado;
            this.setExec(ejecutor);
            String horaRec = "";
            Calendar cal = Calendar.getInstance();
            horaRec += cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            // Minutes and seconds are zero-padded and hours are not: 9 h 5 min 7 s gives 9:05:07.
            horaRec += ":" + (minute > 9 ? "" + minute : "0" + minute);
            int second = cal.get(Calendar.SECOND);
            horaRec += ":" + (second > 9 ? "" + second : "0" + second);
            contextoClonado.setHoraRec(horaRec);

            try {
                // Success means the chain returned 1; any other result gives false.
                ret = ejecutor.ejecutarComponentes(contextoClonado) == 1;
            } finally {
                // Cleared even when the chain throws, so the status goes back to Esperando....
                this.setExec(null);
                this.contextoEnProceso = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public ApplicationContext getAppContext() {
        return appContext;
    }

    public void setAppContext(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public String getStatusString() {
        // Copied into locals because the running chain may clear exec and contextoEnProceso
        // between the check and the use.
        EjecutaComponentes tmp = getExec();

        if (tmp != null) {
            Componente c = tmp.getCmpActual();

            if (c != null) {
                String enProceso = "No hay archivo en proceso";
                Contexto enCurso = this.contextoEnProceso;

                if (enCurso != null) {
                    SimpleDateFormat fec = new SimpleDateFormat("yyyy-MM-dd");
                    // Shows the report, the entity and the cut-off date, with the date as
                    // yyyy-MM-dd or empty when null.
                    enProceso = "Informe: " + enCurso.getCotiIn()
                            + ", Entidad: " + enCurso.getNit()
                            + ", Fecha de Corte: " + (enCurso.getFecCort() == null ? "" : fec.format(enCurso.getFecCort()));
                }

                // Example: "|No hay archivo en proceso| Ejecutandose" followed by the component
                // name and a newline.
                return "|" + enProceso + "| Ejecutandose " + c.getNombreComponente() + "\n";
            }
        }

        return "Esperando...";
    }

    public EjecutaComponentes getExec() {
        return exec;
    }

    public void setExec(EjecutaComponentes exec) {
        this.exec = exec;
    }

    public void setContexto(Contexto ctx) {
        this.contexto = ctx;
    }

    public static int getIdServer() {
        return idServer;
    }

    public static void setIdServer(int idServer) {
        RunServer.idServer = idServer;
    }

    @Override
    public void finalizarPorFecha() {
        System.out.println("SE FINALIZO POR FECHA");
        AdminServerFacadeImpl impColas = null;
        try {
            impColas = new AdminServerFacadeImpl();
            // Uses a new connection from the bd DataSource, which cerrarRecursos releases in the
            // finally block.
            impColas.getManager().setConexion(((DataSource) appContext.getBean("bd")).getConnection());
            // Marks this worker's queue inactive by its id.
            impColas.actualizarEstado(this.getId(), false);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (impColas != null) {
                impColas.getManager().cerrarRecursos();
            }
        }

    }
}
