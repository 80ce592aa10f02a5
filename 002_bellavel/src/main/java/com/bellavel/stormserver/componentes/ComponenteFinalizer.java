/*
 * Finishes the processing of a received file as the last pipeline component. It commits or rolls
 * back the context's database connection, records a response code for the reception, stores a text
 * or XML response and deletes the working files; for the codes 1, 5 and 6 it also calls an
 * external index service over HTTP. ejecutarComponente drives the whole flow: it returns early for
 * terminated runs and for process type 3, and otherwise reads the response log under
 * log/respuestas, derives a code and updates records through MidFacadeComponente. The OAuth token,
 * the time it was obtained and the parsed token response live in instance fields shared by
 * consumirServicioToken, validacionToken and sumarSegundosFecha, so a token must be fetched before
 * consumirServicio runs.
 */
package com.bellavel.stormserver.componentes;

import com.fasterxml.jackson.databind.ObjectMapper;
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
import com.bellavel.storm.server.operacion.TipoCola;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.CodigoTxsPK;
import com.bellavel.stormserver.componentes.midfacade.MidFacadeComponente;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ComponenteFinalizer implements Componente, Cloneable {

    /**
     * Index service base URL, reloaded from ConfiguracionServer on each consumirServicio call and
     * kept in the field so the rethrown IOException message can include it.
     */
    private String url;
    private String urlToken;
    private String clientId;
    private String clientSecret;
    private String user;
    private String password;
    /**
     * Bearer token sent to the index service; ejecutarComponente sets it after the first token
     * request, and validacionToken replaces it once it expires.
     */
    private String token;
    /**
     * Moment the current token was obtained; sumarSegundosFecha adds expires_in to it to find the
     * expiry time, and it is only set in ejecutarComponente.
     */
    private Date horaRecepcion;
    private ObjectMapper mapper = new ObjectMapper();
    /**
     * Last parsed token response; later calls read its access_token and expires_in entries, so it
     * must be filled before validacionToken or sumarSegundosFecha run.
     */
    private Map<String, Object> ts; 
    /**
     * JDK HTTP client used only for the token POST, while the index GET uses an Apache client
     * created per call.
     */
    HttpClient httpClient = HttpClient.newHttpClient();

    /**
     * Rolls back the context connection, then opens a TCP socket to the message server host and
     * port from the context and writes a server marker followed by a response element addressed to
     * the queue id, naming the key's .str file with result code 0; every failure, including the
     * rollback or a bad port, ends in the catch that only prints a notice.
     */
    public void enviarMensaje(Contexto contexto) {
        try {
            contexto.getConnection().rollback();
            try (Socket socket = new Socket()) {
            // The port arrives as a string, so a non-numeric value throws NumberFormatException
            // and is handled by the outer catch.
            InetSocketAddress address = new InetSocketAddress(contexto.getMsgServerURL(), Integer.parseInt(contexto.getMsgServerPort()));
            socket.connect(address);
            StringBuffer msg = new StringBuffer();
            msg.append("<server/>");
            msg.append("<response command=\"stormMsg\" to=\"" + contexto.getColaId() + "\" strnomarc=\"" + contexto.getKey_logger() + ".str\" strcodres=\"0\" strnumrad=\"null\" ></response>");
            // Bytes are encoded as UTF-8; closing the output stream closes the socket, and the
            // try-with-resources close that follows has no further effect.
            socket.getOutputStream().write(msg.toString().getBytes("UTF-8"));
            socket.getOutputStream().flush();
            socket.getOutputStream().close();
            socket.close();
            }
        } catch (Exception exc) {
            System.out.println("El servidor de mensajes no esta disponible");
        }
    }

    /**
     * Deletes the .str, .xml and .txt files named after the key prefix (calcularTamanioLlave),
     * relative to the working directory.
     */
    private void borrarArchivosGenerados(Contexto contexto) {
        if (contexto.getKey_logger() != null) {
            // The prefix is trimmed before building file names, so padding in the key never
            // reaches the path; the results of the delete calls are ignored.
            String key = contexto.getKey_logger().substring(0, Contexto.calcularTamanioLlave(contexto.getKey_logger()));
            System.out.println("clean XML " + key.trim());
            File str = new File(key.trim() + ".str");
            if (str.exists()) {
                str.delete();
            }

            File xml = new File(key.trim() + ".xml");
            if (xml.exists()) {
                xml.delete();
            }

            File txt = new File(key.trim() + ".txt");
            if (txt.exists()) {
                txt.delete();
            }
        }
    }

    /**
     * Finds the first underscore at index 3 or later and adds 9, so an underscore at index 2 is
     * skipped; for "AB_CDE_xyz" the search hits index 6 and returns 15, and with no underscore
     * indexOf gives -1 and the result is 8. ejecutarComponente uses the static
     * Contexto.calcularTamanioLlave instead.
     */
    private int calcularTamanioLlave(String mensaje) {
        int index = mensaje.indexOf('_', 3);
        int totalSize = index + 9;

        return totalSize;
    }

    /**
     * Returns 1 when the run's outcome was stored and 0 otherwise. The order is: terminated runs,
     * then the type 3 shortcuts in the success and error branches, then a common section that
     * turns the response log into a code, updates the reception, commits, stores the response
     * file, notifies the index service and resets the context.
     */
    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception {  
        int ret = 0;
        ReprAlertasFacade alr = new ReprAlertasFacade(contexto.getConnection());
        MidFacadeComponente fachada = new MidFacadeComponente(contexto);

        // A terminated run commits and closes both connections and returns 0 without touching
        // files, records or the response log.
        if (contexto.isTerminarEjecucion()) {
            contexto.getConnection().commit();
            contexto.getConnection().close();
            if (contexto.getCustomConnection() != null) {
                contexto.getCustomConnection().close();
            }

            return 0;
        }

        // The success branch only acts for process type 3; every other type falls through to the
        // common section after the if/else.
        if (contexto.getErrors() <= 0) {
            contexto.info("INFORMACION RECIBIDA CORRECTAMENTE");

            try {
                // Marks the subtask correct, and if the parent task is still in process and the
                // query finds no sibling subtasks outside states 3 and 4, marks the parent
                // processed. It then sets response code 1 for the sequence, deletes the files,
                // commits and closes.
                if (contexto.getIdTipoProc() == 3) {
                    SubtareaAlerta sub = contexto.getXmlConfig();
                    sub.setEstado(ReprAlertasFacade.SUBTAREA_CORRECTA);
                    alr.actualizarSubtareaAlertasInd(sub);

                    ReprAlertasFacade facade = new ReprAlertasFacade(contexto.getConnection());
                    String idMainTarea = sub.getReprId();
                    TareaAlerta main = facade.recuperarTareaAlertasIndPorId(idMainTarea);
                    if (main.getEstado() == ReprAlertasFacade.TAREA_EN_PROCESO) {
                        StringBuffer buff = new StringBuffer();
                        buff.append("SELECT * FROM str_tra_prc_alerta WHERE ");
                        // The parent id is trimmed and parsed as a long, so a non-numeric id
                        // throws here and reaches the catch below, which returns 0.
                        buff.append("strreprid = " + Long.parseLong(idMainTarea.trim()) + " AND ");
                        buff.append("strestado NOT IN (3,4)");
                        FreeResult result = facade.getManager().consultar(buff.toString());
                        if (result.getDatosFila().size() == 0) {
                            main.setEstado(ReprAlertasFacade.TAREA_PROCESADA);
                            facade.actualizarTareaAlertasInd(main);
                        }
                    }

                    int secuencia = Integer.parseInt(sub.getSecuencia());
                    fachada.actualizarCodigoRespuestaPorSecuencia(secuencia, 1);
                    borrarArchivosGenerados(contexto);
                    contexto.getConnection().commit();
                    contexto.getConnection().close();

                    return 1; // Se ejecuto sin errores
                }
            } catch (Exception err) {
                // Any failure in the type 3 success path deletes the working files, records the
                // exception and returns 0 without reaching the common section.
                borrarArchivosGenerados(contexto);
                contexto.exception(err);
                return 0;
            }
        } else {
            contexto.info("SE ENCONTRARON ERRORES EN LOS PASOS PARA RECIBIR EL ARCHIVO");
            try {
                // Both connections are rolled back before any state is written, so partial work
                // from earlier steps is discarded and a type 3 run commits only the subtask's
                // error state.
                contexto.getConnection().rollback();
                if (contexto.getCustomConnection() != null) {
                    contexto.getCustomConnection().rollback();
                }

                if (contexto.getIdTipoProc() == 3) {
                    SubtareaAlerta sub = contexto.getXmlConfig();
                    sub.setEstado(ReprAlertasFacade.SUBTAREA_CON_ERROR);
                    alr.actualizarSubtareaAlertasInd(sub);
                    contexto.getConnection().commit();
                    contexto.getConnection().close();
                    borrarArchivosGenerados(contexto);

                    return 1;
                }
            } catch (Exception err) {
                // Unlike the success branch, this catch does not return, so a failed type 3 error
                // update continues into the common section below.
                borrarArchivosGenerados(contexto);
                contexto.exception(err);
            }
        }
        // Reached by every type other than 3, and by type 3 only after an exception in the error
        // branch.
        if (contexto.getKey_logger() == null) {
            contexto.exception(new Exception("EL ERROR FUE GRAVE ... No cargo nada y llego a este punto!!!"));
        } else {
            String key = contexto.getKey_logger().substring(0, Contexto.calcularTamanioLlave(contexto.getKey_logger()));

            System.out.println("clean XML " + key.trim());

            File str = new File(key.trim() + ".str");
            if (str.exists()) {
                str.delete();
            }

            File xml = new File(key.trim() + ".xml");
            if (xml.exists()) {
                xml.delete();
            }

            File txt = new File(key.trim() + ".txt");
            if (txt.exists()) {
                txt.delete();
            }

            // The response log must exist; when it is missing the run records an error, rolls
            // back, closes the connection and returns 0, leaving the context fields set.
            File f = new File("log/respuestas/" + key + ".log");
            if (!f.exists()) {
                contexto.exception(new Exception("No se creo un archivo de respuesta : " + f.getAbsolutePath()));
                try {
                    contexto.getConnection().rollback();
                } finally {
                    contexto.getConnection().close();
                }
            } else {
                // Code table: with errors, types 1 or 3 with tempRespuesta 5 give 6 and any other
                // case gives 0; without errors, types 1 or 3 with tempRespuesta 5 give 1 and any
                // other case gives 5. indRec is 0 only when there were errors. For example, type 2
                // with no errors yields 5 and "Procesado OK (5)".
                int codRes = -1;
                int indRec = 1;
                String okText = "";

                if (contexto.getErrors() > 0) {
                    indRec = 0;
                    if (((contexto.getIdTipoProc() == 1) || (contexto.getIdTipoProc() == 3)) && contexto.getTempRespuesta() == 5) {
                        // Code 6 rolls back the connection's pending work before the codes are
                        // written below.
                        contexto.getConnection().rollback();
                        codRes = 6;
                        okText = "Proceso OK (6)";
                    } else {
                        codRes = 0;
                        okText = "Procesado con Error";
                    }

                } else {
                    if (((contexto.getIdTipoProc() == 1) || (contexto.getIdTipoProc() == 3)) && contexto.getTempRespuesta() == 5) {
                        codRes = 1;
                        okText = "Procesado OK (1)";
                    } else {
                        codRes = 5;
                        okText = "Procesado OK (5)";
                    }
                }
                // Key of the reception record: entity code, report code, cut date, reception date
                // and the latest reception hour that the facade stores for that key.
                CodigoTxsPK pkTxs = new CodigoTxsPK();
                pkTxs.setNit(contexto.getNit());
                pkTxs.setTipoInforme("" + contexto.getCotiIn());
                SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd");
                // Periodicity 720 keeps the time of day in the cut date; every other periodicity
                // stores the date only.
                if (contexto.getCodPer() == 720) {
                    pkTxs.setFechaCorte(formato.format(contexto.getFecCort()));
                } else {
                    pkTxs.setFechaCorte(formato2.format(contexto.getFecCort()));
                }
                pkTxs.setFechaRecepcion(formato2.format(contexto.getFecRec()));
                pkTxs.setHoraRecepcion(fachada.getUltimaHoraRecepcionTxs(pkTxs));

                // The log text is read now because the file is deleted at the end of this method.
                String logErrs = MidFacadeComponente.extraerCadenaArchivo(f); //Aqui están los errores

                AplicaAuxFacadeImpl fAux = new AplicaAuxFacadeImpl();
                fAux.getManager().setConexion(contexto.getConnection());
                Entidad entidad = fAux.recuperarEntidadIndividual(contexto.getNit());
                fAux.getManager().cerrarComandos();

                InformeFacadeImpl fInf = new InformeFacadeImpl();
                fInf.getManager().setConexion(contexto.getConnection());
                Informe informe = fInf.recuperarInforme(Integer.toString(contexto.getCotiIn()));
                fInf.getManager().cerrarComandos();

                AdminServerFacadeImpl fSrv = new AdminServerFacadeImpl();
                fSrv.getManager().setConexion(contexto.getConnection());
                // The queue gives the server id whose name goes into the header, and the same
                // queue object later decides the response format.
                Cola cola = fSrv.recuperarCola(contexto.getColaId() + "");
                Servidor srv = fSrv.recuperarServidor(cola.getIdServidor());

                // Construir el texto de respuesta con el LOG DE ERRORES
                String pattern = "EEEEEEEEE, d MMMMMMMMMM yyyy HH:mm:ss";
                // Long Spanish format with full weekday and month names, used for the four dates
                // in the header.
                Locale locale = new Locale("es");
                SimpleDateFormat fmtRegional = new SimpleDateFormat(pattern, locale);

                StringBuffer headerRes = new StringBuffer();
                headerRes.append("***********************************************************\n");
                headerRes.append("Codigo de entidad: " + contexto.getNit() + "\n");
                headerRes.append("Nombre de entidad: " + entidad.getStrNomSoc() + "\n");
                headerRes.append("Tipo de Informe  : " + informe.getStrCotiin() + " - " + informe.getStrNotiin() + "\n");
                headerRes.append("Fecha de Corte   : " + fmtRegional.format(contexto.getFecCort()) + "\n");
                headerRes.append("Fecha de Recepcion   : " + fmtRegional.format(contexto.getFecRec())+ "\n");
                headerRes.append("Fecha y hora de inicio : " + fmtRegional.format(contexto.getFechaLlegadaFile()) + "\n");
                headerRes.append("Fecha de Proceso : " + fmtRegional.format(new Date()) + "\n");
                headerRes.append("Servidor que lo proceso : " + srv.getNombre() + "\n");
                headerRes.append(" --  " + okText + "  -- \n");
                headerRes.append("===========================================================\n\n");

                StringBuffer respuesta = new StringBuffer();

                respuesta.append(headerRes.toString());

                try {
                    // With code 6 the log goes to the alert log table instead of the response, so
                    // that response holds only the header.
                    if (codRes != 6) {
                        respuesta.append(logErrs);
                    } else {
                        fachada.insertarLogAlerta(pkTxs, logErrs);
                    }
                    // Types other than 3 store the code by sequence when the type is 5 and by
                    // record key otherwise, for every code value.
                    if (contexto.getIdTipoProc() != 3) {
                        // Actualizar estado de recepcion
                        if (contexto.getIdTipoProc() == 5) {
                            fachada.actualizarCodigoRespuestaPorSecuencia((int) contexto.getSecuencia(), codRes);
                        } else {
                            fachada.actualizarCodigoRespuesta(pkTxs, codRes);
                        }
                        if (contexto.getCodPer() != 720 && contexto.getErrors() == 0 && contexto.getIdTipoProc() != 5) {
                        }

                    } else {
                        // A type 3 run arrives here only after an exception in the error branch,
                        // so codRes is 6 or 0. Code 6 stores 6 and sets the index to 0; code 0
                        // also ends up stored as 6, with no index change.
                        if (codRes != 0) {

                            // Actualizar estado de recepcion
                            if (contexto.getIdTipoProc() == 5) {
                                fachada.actualizarCodigoRespuestaPorSecuencia((int) contexto.getSecuencia(), codRes);
                            } else {
                                fachada.actualizarCodigoRespuesta(pkTxs, codRes);
                            }

                            fachada.actualizarIndiceRecepcion(pkTxs, indRec);
                        } else {
                            fachada.actualizarCodigoRespuesta(pkTxs, 6);
                        }
                    }

                } catch (Exception exc) {
                    // Any update failure rolls back, closes the connection and rethrows, leaving
                    // the response log on disk and the context fields set.
                    exc.printStackTrace();
                    try {
                        contexto.getConnection().rollback();
                    } finally {
                        contexto.getConnection().close();
                    }

                    throw new Exception(exc);
                }
                
               

                try {
                    TipoCola manejadorCola = new TipoCola();
                    String tipoCola = manejadorCola.obtenerCola(cola, contexto);

                    // The commit comes before the response is built, so the code updates persist
                    // even if building or storing the response fails.
                    contexto.getConnection().commit();
                    // The XML form is used when the server-wide flag is set or the queue type is
                    // "1"; it always embeds logErrs, even for code 6, while the plain form uses
                    // the header-only or header-plus-log text.
                    if (ConfiguracionServer.isGeneraXMLResponse()) {
                        fachada.actualizarArchivoRespuestaPorSecuencia(contexto.getSecuencia(), generarRespuestaXML(contexto, logErrs, codRes));
                    } else {
                        if (tipoCola.equals("1")) {
                            fachada.actualizarArchivoRespuestaPorSecuencia(contexto.getSecuencia(), generarRespuestaXML(contexto, logErrs, codRes));
                        } else {
                            fachada.actualizarArchivoRespuestaPorSecuencia(contexto.getSecuencia(), respuesta.toString());
                        }
                    }
                    
                    contexto.getConnection().commit();
                    contexto.getConnection().close();
                    ret = 1;
                    
                    // Only the successful codes 1, 5 and 6 notify the index service. A new token
                    // is requested each time and horaRecepcion is stamped right after it, and if
                    // the token call returns null the dereference throws into the catch below
                    // after the commit has already happened.
                    if(codRes== 1 || codRes== 5 || codRes== 6){
                        ts= consumirServicioToken(contexto);
                      horaRecepcion = new Date();
                      token= ts.get("access_token").toString();
                       
                      consumirServicio(contexto.getNit(), contexto.getFecCort(), String.valueOf(contexto.getCodPer()), String.valueOf(contexto.getCotiIn() ), contexto);
                    }
                    
                } catch (Exception e) {
                    // ret stays 1 if the failure happened after the commit and close, so the
                    // caller still sees a stored outcome.
                    contexto.exception(e);
                    contexto.getConnection().close();
                }
                

                Log.getLogger().info("00_000000000_0000-00-00 " + contexto.getKey_logger() + " removido");
                // The file identity is cleared from the context before the response log is
                // deleted; a failed delete is recorded as an error.
                contexto.setNit(null);
                contexto.setCotiIn(0);
                contexto.setFecCort(null);
                contexto.setKey_logger(null);
                if (!f.delete()) {
                    contexto.exception(new Exception("No se pudo borrar el archivo de respuesta " + f.getName()));
                }

            }
        }
        
        return ret;
    }
    
    
    /**
     * Sends an authorized GET with the entity, cut date, periodicity and report as query
     * parameters, after validacionToken refreshes an expired token. A non-200 reply is logged,
     * then the token is revalidated and the request retried once. Only IOException is rewrapped
     * with the URL; other exceptions pass through unchanged.
     */
    private void consumirServicio(String codigoEntidad, Date fechaCorte, String periodicidad, String codigoInforme, Contexto contexto) throws Exception{
       
        try {

                try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
                    
                    validacionToken(contexto);
                    
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    // The cut date is sent as a date only, even for periodicity 720, whose record
                    // key keeps the time.
                    String fechaC = formatter.format(fechaCorte);
                    
                    url= ConfiguracionServer.getUrlServicio();

                    HttpGet httpget = new HttpGet(url + "?codigoEntidad="+codigoEntidad+"&fechaCorte="+fechaC+
                            "&periodicidad="+periodicidad+"&codigoInforme="+codigoInforme);
                  
                    httpget.setHeader("Authorization", "Bearer " + token);
                    
                    CloseableHttpResponse response = httpclient.execute(httpget);
                    
                    String cuerpo = EntityUtils.toString(response.getEntity());
                    contexto.info("RESPUESTA SERVICIO INDICE: " + cuerpo);
                    if(response.getStatusLine().getStatusCode() == 200){
                         contexto.info("Indice de Recepcion Actualizado.");
                    }else{
                        // validacionToken only replaces the token when the clock is at or past
                        // expiry, so the retry may send the same token again.
                        validacionToken(contexto);       
                        httpget.setHeader("Authorization", "Bearer " + token);
                        contexto.info("Ocurrio un error al intentar actualizar el indice de recepcion " + cuerpo);
                       CloseableHttpResponse responseU = httpclient.execute(httpget);
                       contexto.info("RESPUESTA SERVICIO INDICE: " + EntityUtils.toString(responseU.getEntity()));
                    }                  
                }
            
        } catch (IOException e) {
            throw new IOException("error al consumir el servicio " + url + e.getMessage());
        }
    }
    
    /**
     * Posts a password-grant form with scope openid, using HTTP Basic auth built from the client
     * id and secret and URL-encoding the user and password. The secret and password are masked in
     * the log. A 400 status logs the body and throws, but that exception and every other failure
     * are caught below, so callers receive either the parsed JSON map or null.
     */
    public Map<String, Object> consumirServicioToken(Contexto contexto) throws Exception {
        urlToken = ConfiguracionServer.getUrlToken();
        
        clientId = ConfiguracionServer.getClientId();

        clientSecret = ConfiguracionServer.getClientSecret();
        
        user = ConfiguracionServer.getUser();

        password = ConfiguracionServer.getPassword();
        
        contexto.info("urlToken: "+urlToken);
        contexto.info("clientId: "+clientId);
        contexto.info("clientSecret: ****");
        contexto.info("user: "+user);
        contexto.info("password: ****");

        String credentials = clientId + ":" + clientSecret;
        // getBytes here uses the platform default charset for the client id and secret.
        String basicAuthHeader = Base64.getEncoder().encodeToString(credentials.getBytes());

        HttpRequest respuesta = HttpRequest.newBuilder()
            .header("Authorization", "Basic " + basicAuthHeader)
            .header("Content-Type", "application/x-www-form-urlencoded")
            .uri(URI.create(urlToken))
            .POST(HttpRequest.BodyPublishers.ofString("scope=openid&grant_type=password"
                    + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8) + "&username=" + URLEncoder.encode(user, StandardCharsets.UTF_8)))
            .build();
        try {
            HttpResponse<String> response = httpClient.send(respuesta, HttpResponse.BodyHandlers.ofString());

            int statusCode = response.statusCode();
            if(statusCode == 400){
                contexto.info("RESPUESTA SERVICIO TOKEN: " +  response.body().toString());
                throw new Exception("Credenciales incorrectas");
            }
            // Any status other than 400, including other error statuses, is parsed as a JSON
            // object into a map.
            return mapper.readValue((String) response.body().toString(), Map.class);

	} catch (Exception e) {
            Logger.getLogger(ComponenteFinalizer.class.getName()).severe("error al consumir el servicio " + e.getMessage());
            return null;
	}
    }
    
        /**
         * Requests a new token when the current time is at or after horaRecepcion plus expires_in.
         * horaRecepcion is not moved on refresh, so later checks measure the new expires_in from
         * the original time. For example, a token obtained with expires_in 300 is replaced by the
         * first call made 300 seconds or more later.
         */
        public void validacionToken(Contexto contexto) throws Exception{
           
           Date fechaParaActToken =sumarSegundosFecha(horaRecepcion);
           if(fechaParaActToken != null){
                if((new Date().after(fechaParaActToken) ) || (new Date().equals(fechaParaActToken)) ){
                        ts = consumirServicioToken(contexto);
                        token= ts.get("access_token").toString(); 
                }  
            }  
        }

    /**
     * Adds the expires_in value of the last token response to the given date as seconds; with 3600
     * the result is one hour after fecha. A non-integer value such as "3600.0" makes parseInt
     * throw.
     */
    public Date sumarSegundosFecha(Date fecha) {
        String tiempoExpiracion =  ts.get("expires_in").toString();
        if(tiempoExpiracion != null){
            java.util.Date d1 = null;
            java.util.Calendar calendar = Calendar.getInstance();
            calendar.setTime(fecha);

            if (tiempoExpiracion instanceof String) {
                int segundosToken = Integer.parseInt(tiempoExpiracion);
                calendar.add(Calendar.SECOND, segundosToken);
                d1 = calendar.getTime();
                return d1;
            }
            return null;
        }else{
            return null;
        }             
    }

    @Override
    public String getNombreComponente() {
        return "Componente de finalizaci\ufffdn";
    }

    @Override
    public String getDescripcionComponente() {
        return "Ultimo componente que se ejecuta ,guarda el estado final del procesamiento y libera todos los recursos";
    }

    /**
     * Shallow copy: clones share the mapper, the JDK client, the token map reference and the
     * current token values.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Builds a respuesta element whose children are the cut and reception dates, the reception
     * hour, the Spanish-formatted start and end times, the entity data, the report name, the
     * periodicity, the forms received and active for this report, cut date and entity, the status
     * code and the log text. The facade commands are closed before serialization.
     */
    public String generarRespuestaXML(Contexto ctx, String txt, int codRes) throws Exception {
        SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
        AplicaAuxFacadeImpl aux = new AplicaAuxFacadeImpl();
        aux.getManager().setConexion(ctx.getConnection());

        // Encabezado basico
        Element root = new Element("respuesta");
        Element fecBal = new Element("fechaCorte");
        fecBal.setText(fmtDate.format(ctx.getFecCort()));
        Element fecRec = new Element("fechaRecepcion");
        fecRec.setText(fmtDate.format(ctx.getFecRec()));
        Element horRec = new Element("horaRecepcion");
        horRec.setText(ctx.getHoraRec());
        
        //Fechas de procesamiento del archivo
        String pattern = "EEEEEEEEE, d MMMMMMMMMM yyyy HH:mm:ss";
        Locale locale = new Locale("es");
        SimpleDateFormat fmtRegional = new SimpleDateFormat(pattern, locale);
        
        Element fecIni = new Element("fechaInicioProceso");
        fecIni.setText(fmtRegional.format(ctx.getFechaLlegadaFile()));
        Element fecFin = new Element("fechaFinProceso");
        fecFin.setText(fmtRegional.format(new Date()));
        
        // Info general
        Element infoGen = new Element("infoGeneral");
        Element razonSocial = new Element("razonSocial");
        razonSocial.setText(ctx.getRazonSocial());
        Element codEnt = new Element("codigoEntidad");
        codEnt.setText(ctx.getNit());
        Element nit = new Element("NIT");
        Entidad ent = aux.recuperarEntidadIndividual(ctx.getNit());
        // codigoEntidad holds the context's code, while NIT holds the identification number stored
        // on the entity record.
        nit.setText(ent.getNumId());
        Element nomRepLegal = new Element("nomRepLegal");
        nomRepLegal.setText(recuperarNombreReprLegal(ctx));
        infoGen.addContent(razonSocial);
        infoGen.addContent(codEnt);
        infoGen.addContent(nit);
        infoGen.addContent(nomRepLegal);

        // Info de contexto
        Element informe = new Element("informe");
        InformeFacadeImpl fInf = new InformeFacadeImpl();
        fInf.getManager().setConexion(ctx.getConnection());
        Informe iObj = fInf.recuperarInforme("" + ctx.getCotiIn());
        informe.setText(iObj.getStrNotiin());
        Element period = new Element("periodicidad");
        Periodicidad pObj = aux.recuperarPeriodicidad("" + ctx.getCodPer());
        period.setText(pObj.getStrDesPer());

        // Lista de formularios
        Element formularios = new Element("formularios");
        FormularioFacadeImpl ff = new FormularioFacadeImpl();
        ff.getManager().setConexion(ctx.getConnection());
        // The cut date is passed as a yyyy-MM-dd string, so the form lookup ignores any time of
        // day.
        ArrayList<Formulario> fmts = ff.recuperarFormulariosRecibidosActivosPorInforme("" + ctx.getCotiIn(), fmtDate.format(ctx.getFecCort()), ctx.getNit());
        for (Formulario fmt : fmts) {
            Element formulario = new Element("formulario");
            formulario.setText(fmt.getStrNomFor());
            formularios.addContent(formulario);
        }

        Element estadoEnvio = new Element("estadoEnvio");
        estadoEnvio.setAttribute("codEstado", "" + codRes);

        // Texto de respuesta
        Element res = new Element("textoRespuesta");
        // Wrapping the log in CDATA lets characters such as < and & appear in it without escaping.
        CDATA data = new CDATA(txt);
        res.addContent(data);

        // Construccion del documento
        root.addContent(fecBal);
        // The children are appended in this fixed order, which sets the element order in the
        // output.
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

        aux.getManager().cerrarComandos();
        fInf.getManager().cerrarComandos();
        ff.getManager().cerrarComandos();

        return this.serializeToXML(root);
    }

    /**
     * Pretty-prints with a UTF-8 declaration and PRESERVE text mode, so whitespace inside the log
     * text is kept; because the output is a StringWriter, the encoding only affects the XML
     * declaration.
     */
    public String serializeToXML(Element objeto) throws Exception {
        XMLOutputter output = new XMLOutputter();
        Format formato = Format.getPrettyFormat();
        formato.setEncoding("UTF-8");
        formato.setTextMode(Format.TextMode.PRESERVE);
        output.setFormat(formato);
        StringWriter writer = new StringWriter();
        output.output(objeto, writer);
        return writer.toString();
    }

    /**
     * Finds legal representative rows flagged 'T' whose start date is on or before the cut date
     * and whose end date is null or on or after it, then joins the four name parts of the first
     * row. A null part becomes an empty string, so a missing second name leaves a double space. No
     * row, or any error such as a non-numeric entity code, yields " -- ".
     */
    public String recuperarNombreReprLegal(Contexto contexto) {
        try {
            StringBuffer sql = new StringBuffer();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            String fmtStr = fmt.format(contexto.getFecCort());
            sql.append("SELECT strnom1,strnom2,strapellido1,strapellido2 FROM str_grl_datos_tercero WHERE ");
            sql.append("strnitso = " + Long.parseLong(contexto.getNit().trim()) + " AND ");
            sql.append("strestrep = 'T' AND ");
            sql.append("strfecpos <= '" + fmtStr + "' and (strfecret is null OR strfecret >= '" + fmtStr + "')");
            System.out.println("[QUERY REP LEGAL] " + sql.toString());

            DBManager manager = new DBManager();
            manager.setConexion(contexto.getConnection());
            com.bellavel.serverconf.db.FreeResult result = manager.consultar(sql.toString());
            ArrayList<ArrayList<String>> filas = result.getDatosFila();

            if (filas.size() == 0) {
                return " -- ";
            } else {
                ArrayList<String> fila = filas.get(0);
                String nom1 = "";
                if (fila.get(0) != null) {
                    nom1 = fila.get(0).toString();
                }
                String nom2 = "";
                if (fila.get(1) != null) {
                    nom2 = fila.get(1).toString();
                }
                String apellido1 = "";
                if (fila.get(2) != null) {
                    apellido1 = fila.get(2).toString();
                }
                String apellido2 = "";
                if (fila.get(3) != null) {
                    apellido2 = fila.get(3).toString();
                }

                return nom1 + " " + nom2 + " " + apellido1 + " " + apellido2;
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            return " -- ";
        }
    }
}
