/*
 * Closes out one processing run by recording its final state in the database and storing a
 * response for it. `ejecutarComponente` is the entry point. When the terminate flag is set, it
 * commits, closes and stops. On the `idTipoProc` 3 path it updates alert subtask and task states
 * and returns early. Otherwise it reads the response log named by the context key, derives a
 * response code, and stores the response by sequence as a text header plus log, or as XML. It then
 * commits, closes, clears the key fields of the context and deletes the log. All database work
 * shares the single context connection, which each facade receives through `setConexion` and
 * releases with `cerrarComandos`.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.serverconf.AdminServerFacadeImpl;
import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.entidades.Cola;
import com.bellavel.serverconf.entidades.Servidor;
import com.bellavel.storm.admin.aplica.AplicaAuxFacadeImpl;
import com.bellavel.storm.admin.entidades.Entidad;
import com.bellavel.storm.admin.entidades.Formulario;
import com.bellavel.storm.admin.entidades.Periodicidad;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.admin.informes.Informe;
import com.bellavel.storm.admin.informes.InformeFacadeImpl;
import com.bellavel.storm.common.util.Log;
import com.bellavel.storm.db.FreeResult;
import com.bellavel.storm.repr.ReprAlertasFacade;
import com.bellavel.storm.repr.beans.SubtareaAlerta;
import com.bellavel.storm.repr.beans.TareaAlerta;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;
import com.bellavel.stormserver.componentes.midfacade.MidFacadeComponente;

import java.io.File;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Encargado de finalizar el procesamiento, de crear la respuesta (texto o
 * xml), adicionar el log si hay, borrar los archivos generados y liberar
 * los recursos, conexion a DB etc.
 * 
 */

public class ComponenteFinalizer implements Componente, Cloneable {
	
	/**
	 * Encargado de enviar un mensaje al servidor de mensajes para avisar que se termino el proceso
	 */
	
	public void enviarMensaje(Contexto contexto) {
		// The socket is created outside the try so the finally block can close it even when the
		// parse or `connect` fails.
		java.net.Socket socket = new java.net.Socket();
		try {
			//----------se deshace la transacción pendiente antes de enviar el mensaje-----------------//
			contexto.getConnection().rollback();

			//-------------Instanciar conexión para enviar el mensaje al servidor de mensajes------------//
			
			InetSocketAddress address = new InetSocketAddress(contexto.getMsgServerURL(), Integer.parseInt(contexto.getMsgServerPort()));
			// A non-numeric port makes `parseInt` throw, which lands in the catch below and prints
			// the same unavailable-server message as a refused connection.
			socket.connect(address);
			// =================SIMULAR PETICION DEL CLIENTE
			StringBuffer msg = new StringBuffer();
			// The payload is a bare `<server/>` element followed by a response element. Its `to`
			// attribute is the queue id and `strnomarc` is the key plus ".str". For example, key
			// "K1" gives `strnomarc="K1.str"`. `strcodres` is always 0.
			msg.append("<server/>");
			msg.append("<response command=\"stormMsg\" to=\"" + contexto.getColaId()
				+ "\" strnomarc=\""
				+ contexto.getKey_logger() + ".str" + "\" strcodres=\"" + 0 + "\" strnumrad=\"null\" >"
				+ "</response>");
			// Closing a socket's output stream also closes the socket, so the two `close` calls
			// after this one have no further effect.
			socket.getOutputStream().write(msg.toString().getBytes("UTF-8"));
			socket.getOutputStream().flush();
			socket.getOutputStream().close();
			socket.close();
		} catch (Exception exc) {
			// Every failure, including the rollback, is swallowed here, so this method never
			// throws to its caller.
			System.out.println("El servidor de mensajes no esta disponible");
		} finally {
			try {
				socket.close();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	
	/**
	 * Encargado de borrar los archivos generados durante procesamiento
	 * @param contexto Contexto a limpiar
	 */
	private void borrarArchivosGenerados(Contexto contexto)	{
		// A null key names no files, so nothing is deleted. Each `delete` result is ignored.
		if (contexto.getKey_logger() != null) {
			// The key length comes from Contexto.calcularTamanioLlave.
			String key = contexto.getKey_logger().substring(0, Contexto.calcularTamanioLlave(contexto.getKey_logger()));
			System.out.println("clean XML " + key.trim());
			File str = new File(key.trim() + ".str");
			if (str.exists())
				str.delete();
			File xml = new File(key.trim() + ".xml");
			if (xml.exists())
				xml.delete();
			File txt = new File(key.trim() + ".txt");
			if (txt.exists())
				txt.delete();
		}
	}
	
	/**
	 * Método que genera el tamaño de la llave dependiendo del nit
	 * y de la llave generada por Contexto
	 * */
	private int calcularTamanioLlave(String mensaje){
		// Finds the first '_' at or after index 3 and keeps it plus the 8 characters after it. For
		// example, "0001_12345678_x" has '_' at 4, giving 4+1+8 = 13, or "0001_12345678". With no
		// '_' the index is -1 and the result is 8.
		int index = mensaje.indexOf('_', 3);
		int totalSize = index + 1 + 8;
		return totalSize;
	}

	/**
	 * Rollback and close sit in separate try blocks so the close still runs when the rollback
	 * fails. Errors are printed, never thrown.
	 */
	private void liberarConexion(Contexto contexto) {
		try {
			contexto.getConnection().rollback();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		try {
			contexto.getConnection().close();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	@Override
	public int ejecutarComponente(Contexto contexto) throws Exception {

		// `ret` becomes 1 only after the response is stored and committed. The `idTipoProc` 3
		// returns below are the other way to return 1.
		int ret = 0;
		ReprAlertasFacade alr = new ReprAlertasFacade(contexto.getConnection());
		MidFacadeComponente fachada = new MidFacadeComponente(contexto);
		// On terminate, the main connection is committed rather than rolled back. The custom
		// connection is only closed, and no files are removed.
		if(contexto.isTerminarEjecucion()) {
			contexto.getConnection().commit();
			contexto.getConnection().close();
			if(contexto.getCustomConnection()!=null)
				contexto.getCustomConnection().close();
			return 0;
		}
		// Zero or fewer errors is the success path. For any type other than 3, execution falls
		// through to the response-file step below.
		if (contexto.getErrors() <= 0) {
			contexto.info("INFORMACION RECIBIDA CORRECTAMENTE");
			try {
				// Type 3 is the alert subtask path. It returns here and never reads the response
				// log.
				if(contexto.getIdTipoProc() == 3){					
					SubtareaAlerta sub = contexto.getXmlConfig();
					sub.setEstado(ReprAlertasFacade.SUBTAREA_CORRECTA);
					alr.actualizarSubtareaAlertasInd(sub);
					ReprAlertasFacade facade = new ReprAlertasFacade(contexto.getConnection());										
					String idMainTarea = sub.getReprId();
					TareaAlerta main = facade.recuperarTareaAlertasIndPorId(idMainTarea);
					if (main.getEstado() == ReprAlertasFacade.TAREA_EN_PROCESO){
						StringBuffer buff = new StringBuffer();
						// The query finds any subtask of the same parent whose state is not 3 or
						// 4. If `rs.next()` is false, none remain, and the parent task is marked
						// processed.
						buff.append("SELECT * FROM str_tra_prc_alerta WHERE ");
						buff.append("strreprid = ? AND ");
						buff.append("strestado NOT IN (3,4)");
						boolean pendientes;
						PreparedStatement ps = contexto.getConnection().prepareStatement(buff.toString());
						try {
							ps.setString(1, idMainTarea);
							ResultSet rs = ps.executeQuery();
							pendientes = rs.next();
							rs.close();
						} finally {
							ps.close();
						}
						if (!pendientes){
							main.setEstado(ReprAlertasFacade.TAREA_PROCESADA);
							facade.actualizarTareaAlertasInd(main);
						}
					}
					// Aqui seria xml ok: escribir el código de respuesta
					int secuencia = Integer.parseInt(sub.getSecuencia());
					// `getSecuencia` is parsed from a string; a non-numeric value throws and goes
					// to the catch below. The response code written is 1.
					fachada.actualizarCodigoRespuestaPorSecuencia(secuencia, 1);
					borrarArchivosGenerados(contexto);	
					contexto.getConnection().commit();
					contexto.getConnection().close();					
					return 1;
				}	
			} catch (Exception err) {
				borrarArchivosGenerados(contexto);
				contexto.exception(err);
				liberarConexion(contexto);
				// Releases the connection and returns after logging; the response-file step is skipped.
				return 0;
			}			
		} else {
			// Both connections are rolled back first, so the error-state subtask update below is
			// the only change committed.
			contexto.info("SE ENCONTRARON ERRORES EN LOS PASOS PARA RECIBIR EL ARCHIVO");
			try {
				contexto.getConnection().rollback();
				if(contexto.getCustomConnection()!=null)
					contexto.getCustomConnection().rollback();
				
				// Aqui seria un xml incorrecto:
				if(contexto.getIdTipoProc() == 3){					
					// No importa el tipo de error. Dejar la subtarea con estado de error
					SubtareaAlerta sub = contexto.getXmlConfig();
					// The subtask is set to the error state and 1 is returned even though errors
					// were counted.
					sub.setEstado(ReprAlertasFacade.SUBTAREA_CON_ERROR);
					alr.actualizarSubtareaAlertasInd(sub);					
					contexto.getConnection().commit();
					contexto.getConnection().close();
					borrarArchivosGenerados(contexto);
					return 1;					
				}				
			} catch (Exception err) {
				// If this block throws, the error is logged and execution continues into the
				// response-file step with the connection still open.
				borrarArchivosGenerados(contexto);
				contexto.exception(err);
			}
		}
		// A null key goes to the severe-error branch at the end, and `ret` stays 0.
		if (contexto.getKey_logger() != null) {
			// The key length comes from Contexto.calcularTamanioLlave, as in
			// borrarArchivosGenerados. The same key names the response log.
			String key = contexto.getKey_logger().substring(0, Contexto.calcularTamanioLlave(contexto.getKey_logger()));
			System.out.println("clean XML " + key.trim());
			File str = new File(key.trim() + ".str");
			if (str.exists())
				str.delete();
			File xml = new File(key.trim() + ".xml");
			if (xml.exists())
				xml.delete();
			File txt = new File(key.trim() + ".txt");
			if (txt.exists())
				txt.delete();
			// The log path is relative to the working directory and uses the untrimmed key, unlike
			// the three file names above.
			File f = new File("log/respuestas/" + key + ".log");
			if (!f.exists()) {
				// A missing log is reported and `ret` stays 0. No response is stored.
				contexto.exception(new Exception("No se creo un archivo de respuesta : " + f.getAbsolutePath()));
			} else {
				// Calcular el código de respuesta
				int codRes = -1;
				// `indRec` is 0 when errors exist and 1 otherwise. `codRes` is chosen as follows:
				// with errors, it is 6 for type 1 or 3 with `tempRespuesta` 5, else 0; without
				// errors, it is 1 for that same case, else 5. For example, errors 2 with type 1
				// and `tempRespuesta` 5 give 6.
				int indRec = 1;
				String okText = "";
				if (contexto.getErrors() > 0) {
					indRec = 0;// no se recibio
					// cod de txs ojo 0 es no recibido
					if( (contexto.getIdTipoProc()==1 || contexto.getIdTipoProc()==3) && contexto.getTempRespuesta()==5){
						// Pending work is discarded before code 6 is recorded, so only the code
						// and alert writes below are committed.
						contexto.getConnection().rollback();
						codRes = 6;
						okText = "Proceso OK (6)";
					}else{
						codRes = 0;
						okText = "Procesado con Error";
					}
				} else {
					// preguntar si es normal 5, si es proveedor 1
					if((contexto.getIdTipoProc()==1 || contexto.getIdTipoProc()==3) && contexto.getTempRespuesta()==5){
						codRes = 1;
						okText = "Procesado OK (1)";
					}else{
						codRes = 5;
						okText = "Procesado OK (5)";
					}		
				}
				// The key identifies the transmission row by nit, report type, cut date, reception
				// date and reception hour.
				CodigoTxsPK pkTxs = new CodigoTxsPK();
				pkTxs.setNit(contexto.getNit());
				pkTxs.setTipoInforme("" + contexto.getCotiIn());
				SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
				SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd");
				// Period code 720 keeps the time in the cut date; every other period uses the date
				// only.
				if (contexto.getCodPer()== 720)
					pkTxs.setFechaCorte(formato.format(contexto.getFecCort()));
				else
					pkTxs.setFechaCorte(formato2.format(contexto.getFecCort()));
				pkTxs.setFechaRecepcion(formato2.format(contexto.getFecRec()));
				// The hour is not taken from the context but fetched as the latest reception hour
				// recorded for this key.
				pkTxs.setHoraRecepcion(fachada.getUltimaHoraRecepcionTxs(pkTxs));
				String logErrs = MidFacadeComponente.extraerCadenaArchivo(f);
				// adicionar el nombre de la entidad despues del nit
				AplicaAuxFacadeImpl fAux = new AplicaAuxFacadeImpl();
				// Each lookup facade borrows the context connection and closes its statements
				// right after its query.
				fAux.getManager().setConexion(contexto.getConnection());
				Entidad entidad = fAux.recuperarEntidadIndividual(contexto.getNit());
				fAux.getManager().cerrarComandos();
				InformeFacadeImpl fInf = new InformeFacadeImpl();
				fInf.getManager().setConexion(contexto.getConnection());
				Informe informe = fInf.recuperarInforme(Integer.toString(contexto.getCotiIn()));
				fInf.getManager().cerrarComandos();
				AdminServerFacadeImpl fSrv = new AdminServerFacadeImpl();
				fSrv.getManager().setConexion(contexto.getConnection());
				Cola cola = fSrv.recuperarCola(contexto.getColaId() + "");
				// The server name in the header comes from the server of the queue that handled
				// this run.
				Servidor srv = fSrv.recuperarServidor(cola.getIdServidor());
				String pattern = "EEEEEEEEE, d MMMMMMMMMM yyyy HH:mm:ss";
				Locale locale = new Locale("es");
				// The Spanish locale makes the weekday and month names in the header come out in
				// Spanish.
				SimpleDateFormat fmtRegional = new SimpleDateFormat(pattern, locale);
				StringBuffer headerRes = new StringBuffer();
				headerRes.append("***********************************************************\n");
				headerRes.append("Codigo de entidad: " + contexto.getNit() + "\n");
				headerRes.append("Nombre de entidad: " + entidad.getStrNomSoc() + "\n");
				headerRes.append("Tipo de Informe  : " + informe.getStrCotiin() +" - "+informe.getStrNotiin() + "\n");
				headerRes.append("Fecha de Corte   : " + fmtRegional.format(contexto.getFecCort()) + "\n");
				headerRes.append("Fecha de Recepcion   : " + fmtRegional.format(contexto.getFecRec()) + "\n");
				headerRes.append("Fecha y hora de inicio : " + fmtRegional.format(contexto.getFechaLlegadaFile()) + "\n");
				headerRes.append("Fecha de Proceso : " + fmtRegional.format(new Date()) + "\n");
				headerRes.append("Servidor que lo proceso : " + srv.getNombre() + "\n");
				headerRes.append(" --  " + okText + "  -- \n");
				headerRes.append("===========================================================\n\n");
				StringBuffer respuesta = new StringBuffer();
				respuesta.append(headerRes.toString());
				/**
				 * si el codigo de respuesta es 6 el log no se agrega a la respuesta, se guarda como alerta
				 */
				try {
					// With code 6, the log is saved as an alert instead and the response holds
					// only the header.
					if (codRes != 6) {
						respuesta.append(logErrs);
					} else {						
						// Insertar el log como alerta
						fachada.insertarLogAlerta(pkTxs, logErrs);
					}
					// Actualizar el código de respuesta
					if (contexto.getIdTipoProc() != 3) {
						// Type 5 updates the code by sequence; other types update it by
						// transmission key.
						if (contexto.getIdTipoProc()==5){
							fachada.actualizarCodigoRespuestaPorSecuencia((int)contexto.getSecuencia(), codRes);
						}else{
							fachada.actualizarCodigoRespuesta(pkTxs, codRes);
						}
						if (contexto.getCodPer() != 720 && contexto.getErrors() == 0 && contexto.getIdTipoProc() != 5) {}
					}
					else if (codRes != 0){
						if (contexto.getIdTipoProc()==5){
							fachada.actualizarCodigoRespuestaPorSecuencia((int)contexto.getSecuencia(), codRes);
						}else{
							fachada.actualizarCodigoRespuesta(pkTxs, codRes);
						}
						// Only this path also records the reception index: 0 when errors were
						// counted, 1 otherwise.
						fachada.actualizarIndiceRecepcion(pkTxs, indRec);
					}else{
						fachada.actualizarCodigoRespuesta(pkTxs, 6);
					}
				} catch (Exception exc) {
					exc.printStackTrace();
					// A failed code update is rolled back, the connection is closed, and the error
					// is rethrown, skipping the cleanup below.
					contexto.getConnection().rollback();
					contexto.getConnection().close();
					throw new Exception(exc);
				}
				try {
					// actualizar la respuesta
					contexto.getConnection().commit();
					// si se desea, la respuesta se genera en xml
					if (ConfiguracionServer.isGeneraXMLResponse()) {
						String xmlRespuestaXML = generarRespuestaXML(contexto,logErrs,codRes);
						fachada.actualizarArchivoRespuestaPorSecuencia(contexto.getSecuencia(), xmlRespuestaXML);
					} else {
						fachada.actualizarArchivoRespuestaPorSecuencia(contexto.getSecuencia(), respuesta.toString());
					}
					contexto.getConnection().commit();					
					contexto.getConnection().close();
					ret = 1;
				} catch (Exception e) {
					// A storage failure is logged and the connection released; `ret` stays 0 but
					// the cleanup below still runs.
					contexto.exception(e);
					liberarConexion(contexto);
				}
				Log.getLogger().info("00_000000000_0000-00-00 " + contexto.getKey_logger() + " removido");
				// The context's key fields are cleared so the key can no longer be used once its
				// log is deleted.
				contexto.setNit(null);
				contexto.setCotiIn(0);
				contexto.setFecCort(null);
				contexto.setKey_logger(null);
				// A failed delete is reported through the context, not thrown.
				if (!f.delete()) {
					contexto.exception(new Exception("No se pudo borrar el archivo de respuesta "+f.getName()));
				}else{
					contexto.info("SE ELIMINO EL ARCHIVO DE RESPUESTA : "+f.getName());
				}
			}
		} else {
			// PARA EL CASO GRAVE DE QUE NO CARGE NADA
			// SI TRAEN NITS QUE NO EXISTEN
			// SI LLEGA UN ARCHIVO SIN FORMULARIOS
			// SI EL TXT NO ATENDIA LAS ESPECIFICACIONES EN EL NUMERO DE CAMPOS

			// NO HAY ARCHIVO DE RESPUESTA ...
			// pues ni idea donde fue el error
			contexto.exception(new Exception("EL ERROR FUE GRAVE ... No cargo nada y llego a este punto!!!"));
		}
		return ret;
	}
	
	public String getNombreComponente() {
		// Name shown for this component.
		return "Componente de finalizaci\ufffdn";
	}
	
	public String getDescripcionComponente() {
		return "Ultimo componente que se ejecuta ,guarda el estado final del procesamiento y libera todos los recursos";
	}

    /**
     * `Object.clone` gives a shallow copy; implementing `Cloneable` is what lets it succeed.
     */
    public Object clone() throws CloneNotSupportedException {
	return super.clone();
    }

    /**
     * Builds a `respuesta` element whose children appear in a fixed order. The log text goes into
     * a CDATA section, and `codRes` becomes the `codEstado` attribute. The reception hour comes
     * from `ctx.getHoraRec`, not from the transmission lookup used for the text header.
     */
    public String generarRespuestaXML(Contexto ctx, String txt, int codRes) throws Exception {

	SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
	AplicaAuxFacadeImpl aux = new AplicaAuxFacadeImpl();
	aux.getManager().setConexion(ctx.getConnection());
	Element root = new Element("respuesta");
	Element fecBal = new Element("fechaCorte");
	// The cut date here is always date-only, even for period 720.
	fecBal.setText(fmtDate.format(ctx.getFecCort()));
	// FECHA Y HORA DE RECEPCION
	Element fecRec = new Element("fechaRecepcion");
	fecRec.setText(fmtDate.format(ctx.getFecRec()));
	Element horRec = new Element("horaRecepcion");
	horRec.setText(ctx.getHoraRec());
	String pattern = "EEEEEEEEE, d MMMMMMMMMM yyyy HH:mm:ss";
	Locale locale = new Locale("es");
	SimpleDateFormat fmtRegional = new SimpleDateFormat(pattern, locale);
	// FECHA Y HORA DE LLEGADA DEL ARCHIVO
	Element fecIni = new Element("fechaInicioProceso");
	fecIni.setText(fmtRegional.format(ctx.getFechaLlegadaFile()));
	Element fecFin = new Element("fechaFinProceso");
	fecFin.setText(fmtRegional.format(new Date()));
	Element infoGen = new Element("infoGeneral");
	Element razonSocial = new Element("razonSocial");
	razonSocial.setText(ctx.getRazonSocial());
	Element codEnt = new Element("codigoEntidad");
	codEnt.setText(ctx.getNit());
	Element nit = new Element("NIT");
	// `codigoEntidad` holds the context nit, while `NIT` holds the entity's `numId` from the
	// lookup.
	Entidad ent = aux.recuperarEntidadIndividual(ctx.getNit());
	nit.setText(ent.getNumId());
	// REPRESENTANTE LEGAL
	Element nomRepLegal = new Element("nomRepLegal");
	// When no representative is found, this is " -- ".
	nomRepLegal.setText(recuperarNombreReprLegal(ctx));
	infoGen.addContent(razonSocial);
	infoGen.addContent(codEnt);
	infoGen.addContent(nit);
	infoGen.addContent(nomRepLegal);
	Element informe = new Element("informe");
	InformeFacadeImpl i = new InformeFacadeImpl();
	i.getManager().setConexion(ctx.getConnection());
	Informe iObj = i.recuperarInforme(ctx.getCotiIn() + "");
	informe.setText(iObj.getStrNotiin());
	Element period = new Element("periodicidad");
	Periodicidad pObj = aux.recuperarPeriodicidad(ctx.getCodPer() + "");
	period.setText(pObj.getStrDesPer());
	Element formularios = new Element("formularios");
	FormularioFacadeImpl ff = new FormularioFacadeImpl();
	ff.getManager().setConexion(ctx.getConnection());
	// One `formulario` child is added per active form received for this report, cut date and nit.
	// An empty result leaves `formularios` empty.
	ArrayList<Formulario> fmts = ff.recuperarFormulariosRecibidosActivosPorInforme(ctx.getCotiIn() + "",
		fmtDate.format(ctx.getFecCort()), ctx.getNit());
	for (Formulario fmt : fmts) {
	    Element formulario = new Element("formulario");
	    formulario.setText(fmt.getStrNomFor());
	    formularios.addContent(formulario);
	}
	// CODIGO DE RESPUESTA
	Element estadoEnvio = new Element("estadoEnvio");
	estadoEnvio.setAttribute("codEstado", "" + codRes);
	Element res = new Element("textoRespuesta");
	// CDATA keeps markup characters in the log text from being parsed as XML.
	CDATA data = new CDATA(txt);
	res.addContent(data);
	root.addContent(fecBal);
	root.addContent(fecRec);
	root.addContent(horRec);
	root.addContent(fecIni);
	root.addContent(fecFin);
	root.addContent(infoGen);
	root.addContent(informe);
	root.addContent(period);
	root.addContent(formularios);
	root.addContent(estadoEnvio);
	root.addContent(res);
	// Statements are closed only after all three facades have finished their lookups.
	aux.getManager().cerrarComandos();
	i.getManager().cerrarComandos();
	ff.getManager().cerrarComandos();

	return serializeToXML(root);
    }

    public String serializeToXML(Element objeto) throws Exception {
	XMLOutputter output = new XMLOutputter();
	Format formato = Format.getPrettyFormat();
	formato.setEncoding("UTF-8");
	// PRESERVE mode keeps the log text's whitespace and line breaks exactly as given.
	formato.setTextMode(Format.TextMode.PRESERVE);
	output.setFormat(formato);
	StringWriter writer = new StringWriter();
	// Writing a single `Element` produces no XML declaration, only the element tree.
	output.output(objeto, writer);
	return writer.toString();
    }
    
    /**
     * Encargado de recuperar el nombre del representante legal teniendo presente
     * la fecha de corte y el nit
     * 
     * @param contexto
     *            Contexto actual
     * @return Nombre completo del representante legal
     */
    public String recuperarNombreReprLegal(Contexto contexto) {
	// Any failure, including a missing connection, yields " -- " instead of an exception.
	try {
	    StringBuffer sql = new StringBuffer();
	    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
	    String fmtStr = fmt.format(contexto.getFecCort());
	    sql
		    .append("SELECT strnom1,strnom2,strapellido1,strapellido2 FROM str_grl_datos_tercero WHERE ");
	    sql.append("strnitso = ? AND ");
	    sql.append("strestrep = 'T' AND ");
	    sql
		    .append("strfecpos <= ? and (strfecret is null OR strfecret >= ?)");
	    System.out.println("[QUERY REP LEGAL] " + sql.toString());
	    PreparedStatement ps = contexto.getConnection().prepareStatement(sql.toString());
	    try {
		ps.setString(1, contexto.getNit());
		ps.setString(2, fmtStr);
		ps.setString(3, fmtStr);
		ResultSet rs = ps.executeQuery();
		// With no matching row the result is " -- "; with several, only the first is used.
		if (!rs.next()) {
		    rs.close();
		    return " -- ";
		}
		// Null name parts become empty, but the separating spaces stay. For example, "A", null,
		// "B", null gives "A  B ".
		String nom1 = "";
		if (rs.getString(1)!=null)
		    nom1 = rs.getString(1);
		String nom2 = "";
		if (rs.getString(2)!=null)
		    nom2 = rs.getString(2);
		String apellido1 = "";
		if (rs.getString(3)!=null)
		    apellido1 = rs.getString(3);
		String apellido2 = "";
		if (rs.getString(4)!=null)
		    apellido2 = rs.getString(4);
		rs.close();
		return nom1 + " " + nom2 + " " + apellido1 + " " + apellido2;
	    } finally {
		// The statement is closed in finally, so the early " -- " return still closes it.
		ps.close();
	    }
	} catch (Exception exc) {
	    exc.printStackTrace();
	    return " -- ";
	}

    }

}
