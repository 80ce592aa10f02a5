/*
 * Starts the server process and runs one worker per active queue. main reads key/value arguments
 * and loads a Spring XML configuration. It marks this server active in the database and resolves
 * its listening port. It then registers a RunServer for each active queue with a ThreadManager
 * that also serves the registered commands. Each time the worker is polled, getBooleanState clones
 * a template Contexto, fills it with connection settings from the configuration, and runs cloned
 * components through EjecutaComponentes. exec is non-null only during that run, which lets
 * getStatusString report the step in progress.
 */
package com.bellavel.stormserver;

import com.bellavel.gdoc.common.util.Log;
import com.bellavel.serverconf.AdminServerFacadeImpl;
import com.bellavel.serverconf.entidades.Cola;
import com.bellavel.serverconf.entidades.Servidor;
import com.bellavel.storm.parser.stormlang.arbol.ContextoPrecision;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * La clase principal del servidor.
 * 
 */

public class RunServer extends Worker {

	/**
	 * Set by main right after the factory builds the worker. getBooleanState and finalizarPorFecha
	 * read every bean from it, so they need it set first.
	 */
	private ApplicationContext appContext;
	/**
	 * Non-null only while getBooleanState is running components. The finally block there clears
	 * it.
	 */
	private EjecutaComponentes exec;

	/**
	 * Template context, resolved from configuration on first use unless setContexto was called
	 * first. Each run works on a clone of it.
	 */
	private Contexto contexto;

	/**
	 * The queue id becomes the Worker's string id. getBooleanState later parses that string back
	 * to an int for setColaId.
	 */
	public RunServer(String nombre, Integer idCola, Long maxTime) {
		super(nombre, idCola.toString());
		this.setMaxWaitTime(maxTime);

	}

	/**
	 * Process-wide value. main sets it from the "idServer" bean, and the rest of main uses it to
	 * look up the server and its queues.
	 */
	private static int idServer = 0;
	/**
	 * Stays null when seq.txt is missing. Otherwise it holds one open reader shared by every
	 * caller of getReaderSeq.
	 */
	private static BufferedReader readerSeq = null;

	public static BufferedReader getReaderSeq() {
		return readerSeq;
	}

	/**
	 * Looks for seq.txt relative to the working directory. Only a missing file is handled, and the
	 * reader is not closed here.
	 */
	private static void loadSequences() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("seq.txt"));
			readerSeq = reader;
			Log.getLogger().info("SECUENCIAS EXTERNAS CARGADAS @ " + new Date());
		} catch (FileNotFoundException ex) {
			Log.getLogger().info("NO HAY SECUENCIAS EXTERNAS @ " + new Date());
		}
	}

	/**
	 * Arguments are read as pairs, for example "filename cfg.xml" gives params {filename=cfg.xml}.
	 * Without that key, configuracionServer.xml is loaded.
	 */
	public static void main(String[] argv) throws SQLException {
		loadSequences();
		Log.getLogger().info("SERVIDOR INICIALIZADO @ " + new Date());
		HashMap params = new HashMap();
		// setup argument -> value;
		if (argv.length > 0) {
			// An odd argument count prints a message and ends main before any configuration is
			// loaded.
			if ((argv.length % 2) != 0) {
				System.err.println("Los parametros son conjunto de pares");
				return;
			}
			for (int i = 0; i < argv.length / 2; i++) {
				params.put(argv[i * 2], argv[(i * 2) + 1]);

			}
		}
		String filename = (String) params.get("filename");
		if (filename == null)
			filename = "configuracionServer.xml";

		ApplicationContext contexto = new FileSystemXmlApplicationContext(filename);
		Integer idS = (Integer) contexto.getBean("idServer");
		Integer cifrasPrecision = (Integer) contexto.getBean("cifrasPrecision");
		// The "cifrasPrecision" bean sets the scale that ContextoPrecision applies process-wide.
		ContextoPrecision.setScale(cifrasPrecision);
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
			String jdbcPasswd = (String) contexto.getBean("jdbcPasswd");

			Class.forName(driverClass);
			Connection conn = DriverManager.getConnection(jdbcURL, jdbcUser, jdbcPasswd);

			impColas.getManager().setConexion(conn);
			impColas.actualizarEstadoServidor("" + idServer, true);

			Servidor server = impColas.recuperarServidor("" + idServer);

			// The server's ip field may carry a port after a colon. "host:21000" gives port 21000,
			// and a value without a colon keeps 20000. A non-numeric port throws, and the catch
			// below prints it.
			String[] vars = server.getIp().split(":");
			int puerto = 20000;

			if (vars.length == 2) {
				puerto = Integer.parseInt(vars[1]);
			}
			Log.getLogger().info("SERVIDOR PUERTO :" + puerto);
			ThreadManager manager = new ThreadManager(comandos, puerto);

			manager.getDaemon().setDaemonRestartTime(maxTime);
			manager.setComandos(comandos);

			// Only queues that the database marks active get a worker. A queue whose thread fails
			// to register is marked inactive again.
			ArrayList colas = impColas.recuperarColasPorActividad("" + idServer, true);
			for (int i = 0; i < colas.size(); i++) {
				Cola colaLeida = (Cola) colas.get(i);
				RunServer newWork = FactoryServer.getRunServer(contexto, colaLeida);
				newWork.setAppContext(contexto);

				if (!manager.registerThread(newWork, newWork.getNom())) {
					System.out.println("Fallo para " + colaLeida.getIdCola());
					impColas.actualizarEstado(colaLeida.getIdCola(), false);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The startup connection is closed once setup finishes, whether or not setup failed.
			// finalizarPorFecha obtains its own connection from the "bd" data source.
			if (impColas != null && impColas.getManager().getConexion() != null)
				impColas.getManager().getConexion().close();
		}
	}

	@Override
	public boolean getBooleanState() {
		boolean ret = false;
		try {
			if (this.contexto == null) {
				ApplicationContext ac = this.getAppContext();
				String contextName = (String) ac.getBean("contextName");
				// The "contextName" bean holds the name of another bean, and that second bean is
				// the Contexto template.
				this.contexto = (Contexto) ac.getBean(contextName);
			}
			Contexto contextoClonado = (Contexto) this.contexto.clone();
			String endpoint = this.getAppContext().getBean("endpoint").toString();
			String jdbcURL = this.getAppContext().getBean("jdbcURL").toString();
			String jdbcUser = this.getAppContext().getBean("jdbcUser").toString();
			String jdbcPasswd = this.getAppContext().getBean("jdbcPasswd").toString();
			String msgServerURL = this.getAppContext().getBean("msgServerURL").toString();
			String msgServerPort = this.getAppContext().getBean("msgServerPort").toString();
			String driverClass = this.getAppContext().getBean("driverClass").toString();
			int maxCar = ((Integer) this.getAppContext().getBean("maxCar")).intValue();

			contextoClonado.setWsEndpoint(endpoint);
			contextoClonado.setMsgServerURL(msgServerURL);
			contextoClonado.setMsgServerPort(msgServerPort);
			contextoClonado.setJdbcURL(jdbcURL);
			contextoClonado.setJdbcUser(jdbcUser);
			contextoClonado.setJdbcPasswd(jdbcPasswd);
			contextoClonado.setDriverClass(driverClass);
			contextoClonado.setMaxCar(maxCar);
			contextoClonado.setColaId(Integer.parseInt(this.getId()));
			contextoClonado.setColaName(this.getNom());

			EjecutaComponentes ejecutor = new EjecutaComponentes();
			// Components come from the template, not the clone. Each one is cloned before it is
			// added, so the run executes whatever each component's clone() returns.
			List components = this.contexto.getListComponents();
			for (int i = 0; i < components.size(); i++) {
				Componente c = (Componente) components.get(i);
				ejecutor.getComponentes().add(c.clone());
			}
			setExec(ejecutor);

			// colocamos la hora en el contexto clonado
			String horaRec = "";
			// Builds H:MM:SS from the current time. Minutes and seconds are zero-padded, but the
			// hour is not, so 09:05:07 becomes "9:05:07" and 14:30:00 stays "14:30:00".
			Calendar cal = Calendar.getInstance();
			horaRec = cal.get(Calendar.HOUR_OF_DAY) + "";
			int minute = cal.get(Calendar.MINUTE);
			horaRec = horaRec + ":" + (minute > 9 ? minute + "" : "0" + minute);
			int second = cal.get(Calendar.SECOND);
			horaRec = horaRec + ":" + (second > 9 ? second + "" : "0" + second);
			contextoClonado.setHoraRec(horaRec);

			try {
				ret = ((ejecutor.ejecutarComponentes(contextoClonado)) == 1);
			} finally {
				setExec(null);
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
		EjecutaComponentes tmp = this.getExec();
		if (tmp != null) {
			Componente c = tmp.getCmpActual();
			if (c != null) {
				return "Ejecutandose " + c.getNombreComponente() + "\n";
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
			DataSource ds = (DataSource) appContext.getBean("bd") ;
			impColas.getManager().setConexion(ds.getConnection());
			impColas.actualizarEstado(this.getId(), false);

		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			if (impColas != null)
				impColas.getManager().cerrarRecursos();
		}
	}

}
