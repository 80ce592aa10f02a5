/*
 * Stand-in for the outside filing and notification services that the store components call and
 * that cannot be had here, all on one local HTTP port:
 *   /forest   FOREST filing (Radicacion.radicarEnFOREST): answers the SOAP rpc call that Axis 1.4's
 *             Call.invoke sends, returning the next filing number.
 *   /gdocs/stormupload.do  GDOCS upload (ComponenteRadicaGDOCS): keeps the multipart part
 *             "documento" in the upload directory, answers <respuesta msj numRad/>.
 *   /postal   postal filing (ComponenteRadicarPostal): JSON in, {"radicado": next number} out.
 *   /token    OAuth2 password grant (ComponenteFinalizer): issues access_token / expires_in.
 *   /indice   reception-index service (ComponenteFinalizer): GET with a Bearer token; only the
 *             last token issued is accepted.
 * Numbers are issued in sequence per service; every request is kept in memory (recibidas) and
 * printed.
 *
 * Start: java stubs.RadicacionLocal [port (18080)] [upload directory (uploads)]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RadicacionLocal {

    /** One request as it arrived. */
    public static class Solicitud {
        public final String ruta;
        public final String consulta;
        public final String autorizacion;
        public final byte[] cuerpo;
        /** What the service made of it: filing number, parameters, kept file name. */
        public final List<String> datos = new ArrayList<String>();

        Solicitud(HttpExchange ex, byte[] cuerpo) {
            this.ruta = ex.getRequestURI().getPath();
            this.consulta = ex.getRequestURI().getRawQuery();
            this.autorizacion = ex.getRequestHeaders().getFirst("Authorization");
            this.cuerpo = cuerpo;
        }

        public String texto() {
            return new String(cuerpo, StandardCharsets.UTF_8);
        }
    }

    public final List<Solicitud> recibidas = Collections.synchronizedList(new ArrayList<Solicitud>());
    /** expires_in of the tokens issued. */
    public int segundosToken = 300;
    /** The next this many index calls answer 503 (service busy). */
    public int fallosIndice = 0;

    private final HttpServer servidor;
    private final File dirCargas;
    private int numForest;
    private int numGdocs;
    private int numPostal;
    private int numToken;
    private String ultimoToken;

    public RadicacionLocal(int puerto, File dirCargas) throws IOException {
        this.dirCargas = dirCargas;
        dirCargas.mkdirs();
        servidor = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        servidor.createContext("/", this::atender);
    }

    public void iniciar() {
        servidor.start();
    }

    public void detener() {
        servidor.stop(0);
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = new File(args.length > 1 ? args[1] : "uploads");
        new RadicacionLocal(puerto, dir).iniciar();
        System.out.println("RadicacionLocal en http://localhost:" + puerto + " (cargas en " + dir.getAbsolutePath() + ")");
    }

    private synchronized void atender(HttpExchange ex) throws IOException {
        Solicitud s = new Solicitud(ex, ex.getRequestBody().readAllBytes());
        recibidas.add(s);
        int estado = 200;
        String tipo = "application/json";
        String respuesta;
        try {
            switch (s.ruta) {
            case "/forest":
                tipo = "text/xml; charset=utf-8";
                respuesta = forest(s);
                break;
            case "/gdocs/stormupload.do":
                tipo = "text/xml; charset=utf-8";
                respuesta = gdocs(s, ex.getRequestHeaders().getFirst("Content-Type"));
                break;
            case "/postal":
                String numero = "P-" + String.format("%06d", ++numPostal);
                JSONObject envio = new JSONObject(s.texto());
                s.datos.add(numero);
                s.datos.add(envio.getString("idInforme"));
                s.datos.add(envio.getString("idEntidad"));
                s.datos.add(new String(Base64.getDecoder().decode(envio.getString("archivoRespuesta")), StandardCharsets.UTF_8));
                respuesta = new JSONObject().put("radicado", numero).toString();
                break;
            case "/token":
                if (s.autorizacion == null || !s.autorizacion.startsWith("Basic ") || !s.texto().contains("grant_type=password")
                        || !s.texto().matches(".*username=[^&]+.*")) {
                    estado = 400;
                    respuesta = "{\"error\":\"invalid_grant\"}";
                } else {
                    ultimoToken = "tok-" + (++numToken);
                    s.datos.add(ultimoToken);
                    respuesta = new JSONObject().put("access_token", ultimoToken).put("expires_in", segundosToken).toString();
                }
                break;
            case "/indice":
                if (fallosIndice > 0) {
                    fallosIndice--;
                    estado = 503;
                    respuesta = "{\"error\":\"ocupado\"}";
                } else if (ultimoToken == null || !("Bearer " + ultimoToken).equals(s.autorizacion)) {
                    estado = 401;
                    respuesta = "{\"error\":\"token no valido\"}";
                } else {
                    respuesta = "{\"actualizado\":true}";
                }
                s.datos.add("" + estado);
                break;
            default:
                estado = 404;
                respuesta = "{}";
            }
        } catch (Exception e) {
            estado = 500;
            respuesta = "{\"error\":\"" + e + "\"}";
        }
        System.out.println("RadicacionLocal " + s.ruta + " -> " + estado + " " + s.datos);
        byte[] salida = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, salida.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(salida);
        }
    }

    /** Reads the rpc arguments (in order) of the Body's first element and answers the next number. */
    private String forest(Solicitud s) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element cuerpo = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(s.cuerpo))
                .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        Element operacion = primerElemento(cuerpo.getFirstChild());
        List<String> args = new ArrayList<String>();
        for (Element a = primerElemento(operacion.getFirstChild()); a != null; a = primerElemento(a.getNextSibling())) {
            args.add(a.getTextContent());
        }
        String numero = "F-" + String.format("%06d", ++numForest);
        s.datos.add(numero);
        s.datos.add(operacion.getLocalName());
        s.datos.addAll(args);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<soapenv:Body><" + operacion.getLocalName() + "Response"
                + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<" + operacion.getLocalName() + "Return xsi:type=\"xsd:string\">" + numero + "</"
                + operacion.getLocalName() + "Return></" + operacion.getLocalName() + "Response>"
                + "</soapenv:Body></soapenv:Envelope>";
    }

    private static Element primerElemento(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    /** Keeps the part "documento" as <numDoc>_<file name> and answers the next number. */
    private String gdocs(Solicitud s, String tipoContenido) throws Exception {
        String limite = "--" + tipoContenido.substring(tipoContenido.indexOf("boundary=") + 9).replace("\"", "");
        String cuerpo = new String(s.cuerpo, StandardCharsets.ISO_8859_1);
        int parte = cuerpo.indexOf("name=\"documento\"");
        if (parte < 0) {
            return "<respuesta msj=\"Sin documento\" msjerror=\"no se recibio el documento\"/>";
        }
        int ini = cuerpo.indexOf("filename=\"", parte) + 10;
        String nombre = new File(cuerpo.substring(ini, cuerpo.indexOf('"', ini))).getName();
        int datos = cuerpo.indexOf("\r\n\r\n", parte) + 4;
        int fin = cuerpo.indexOf("\r\n" + limite, datos);
        String numDoc = "";
        for (String p : s.consulta.split("&")) {
            if (p.startsWith("numDoc=")) {
                numDoc = p.substring(7);
            }
        }
        File destino = new File(dirCargas, numDoc + "_" + nombre);
        Files.write(destino.toPath(), cuerpo.substring(datos, fin).getBytes(StandardCharsets.ISO_8859_1));
        String numero = "G-" + String.format("%06d", ++numGdocs);
        s.datos.add(numero);
        s.datos.add(destino.getName());
        return "<respuesta msj=\"Documento radicado\" numRad=\"" + numero + "\"/>";
    }
}
