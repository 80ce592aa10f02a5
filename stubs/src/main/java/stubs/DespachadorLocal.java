/*
 * Stand-in for the dispatcher web service ("STORMWs") that hands each queue its next pending
 * submission. It cannot be had here, so this small local HTTP server does the same work on the
 * same database: it claims the next pending STR_CTL_CODIGO_TXS row of the asking queue through the
 * program's own CargaArchivoTxs.getNextFileSecuencia (STRCODRES 2 -> 4, STRNUCOLA = queue) and
 * answers in the shapes the clients parse (SOAP recuperarPendientes / recuperarPendienteAlertaInd
 * for STORMWsClient, JSON for STORMRestClient, all on one URL).
 * A queue of process type 5 (MODELO) gets its submission already in state 3 (loaded), the state its
 * load step leaves for every other type: ComponenteCargarArchivo skips updateStatus for type 5, and
 * ComponenteIntermedio stores the response of a submission in state 3 or 5 only.
 *
 * Start: java stubs.DespachadorLocal <port> <jdbcUrl> [user] [password]
 */
package stubs;

import com.bellavel.stormserver.dao.CargaArchivoTxs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DespachadorLocal {

    private static final String NS_WSDL = "http://java.sun.com/xml/ns/jax-rpc/wsi/wsdl/STORMWs";
    private static final String NS_TYPES = "http://java.sun.com/xml/ns/jax-rpc/wsi/types/STORMWs";
    private static final String ENVELOPE = "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:ns0=\"" + NS_TYPES + "\">"
            + "<env:Body>%s</env:Body></env:Envelope>";
    /** Subtask states of STR_TRA_PRC_ALERTA: 1 waiting, 2 taken (ReprAlertasFacade.SUBTAREA_EN_PROCESO). */
    private static final int SUBTAREA_PENDIENTE = 1;
    private static final int SUBTAREA_TOMADA = 2;

    private final Connection conexion;
    private final HttpServer servidor;

    public DespachadorLocal(int puerto, Connection conexion) throws IOException {
        this.conexion = conexion;
        this.servidor = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        servidor.createContext("/", this::atender);
    }

    public void iniciar() {
        servidor.start();
    }

    public void detener() {
        servidor.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Connection con = DriverManager.getConnection(args[1], args.length > 2 ? args[2] : "", args.length > 3 ? args[3] : "");
        new DespachadorLocal(Integer.parseInt(args[0]), con).iniciar();
        System.out.println("Despachador local en http://localhost:" + args[0] + "/dispatcher/STORMWs");
    }

    private synchronized void atender(HttpExchange ex) throws IOException {
        String peticion = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        try {
            if (tipo.contains("json")) {
                long secuencia = CargaArchivoTxs.getNextFileSecuencia(conexion, new JSONObject(peticion).getInt("colaId"));
                if (secuencia < 0) {
                    responder(ex, 204, null, "");
                } else {
                    responder(ex, 200, "application/json", new JSONObject().put("strsecuencia", secuencia).toString());
                }
            } else if (peticion.contains("recuperarPendienteAlertaInd")) {
                String subtarea = tomarSubtarea();
                String resultado = subtarea == null ? "<result xsi:nil=\"1\"/>" : "<result>" + subtarea + "</result>";
                responder(ex, 200, "text/xml", String.format(ENVELOPE,
                        "<ans1:recuperarPendienteAlertaIndResponse xmlns:ans1=\"" + NS_WSDL + "\">" + resultado
                        + "</ans1:recuperarPendienteAlertaIndResponse>"));
            } else if (peticion.contains("recuperarPendientes")) {
                Matcher m = Pattern.compile("<String_1>\\s*([^<]*?)\\s*</String_1>").matcher(peticion);
                if (!m.find()) {
                    responder(ex, 400, "text/plain", "falta String_1");
                    return;
                }
                long secuencia = CargaArchivoTxs.getNextFileSecuencia(conexion, Integer.parseInt(m.group(1)));
                if (secuencia >= 0) {
                    marcarCargadaSiModelo(Integer.parseInt(m.group(1)), secuencia);
                }
                responder(ex, 200, "text/xml", String.format(ENVELOPE,
                        "<ans1:recuperarPendientesResponse xmlns:ans1=\"" + NS_WSDL + "\"><result href=\"#ID1\"/>"
                        + "</ans1:recuperarPendientesResponse>" + (secuencia < 0 ? "" : codigoTxs(secuencia))));
            } else {
                responder(ex, 400, "text/plain", "operacion desconocida");
            }
        } catch (Exception e) {
            responder(ex, 500, "text/xml", String.format(ENVELOPE,
                    "<env:Fault><faultcode>env:Server</faultcode><faultstring>" + e + "</faultstring></env:Fault>"));
        }
    }

    private String codigoTxs(long secuencia) throws SQLException {
        try (PreparedStatement ps = conexion.prepareStatement("SELECT STRCOTIIN, STRFECBAL, STRFECREC, STRHORREC, STRNITSO"
                + " FROM STR_CTL_CODIGO_TXS WHERE STRSECUENCIA = ?")) {
            ps.setLong(1, secuencia);
            ResultSet rs = ps.executeQuery();
            rs.next();
            SimpleDateFormat dia = new SimpleDateFormat("yyyy-MM-dd");
            return "<ns0:CodigoTXS id=\"ID1\"><strcotiin>" + rs.getString(1) + "</strcotiin><strfecbal>"
                    + dia.format(rs.getTimestamp(2)) + "</strfecbal><strfecrec>" + dia.format(rs.getTimestamp(3))
                    + "</strfecrec><strhorrec>" + rs.getString(4) + "</strhorrec><strnitso>" + rs.getString(5)
                    + "</strnitso><strsecuencia>" + secuencia + "</strsecuencia></ns0:CodigoTXS>";
        }
    }

    private void marcarCargadaSiModelo(int cola, long secuencia) throws SQLException {
        try (PreparedStatement ps = conexion.prepareStatement("UPDATE STR_CTL_CODIGO_TXS SET STRCODRES = 3"
                + " WHERE STRSECUENCIA = ? AND STRCODRES = 4"
                + " AND EXISTS (SELECT 1 FROM STR_TRA_COLAS WHERE ID_COLA = ? AND ID_TIPO_PROC = 5)")) {
            ps.setLong(1, secuencia);
            ps.setInt(2, cola);
            ps.executeUpdate();
            conexion.commit();
        }
    }

    private String tomarSubtarea() throws SQLException {
        boolean auto = conexion.getAutoCommit();
        conexion.setAutoCommit(false);
        try (PreparedStatement sel = conexion.prepareStatement(
                "SELECT MIN(STRSUBPRID) FROM STR_TRA_PRC_ALERTA WHERE STRESTADO = ?");
             PreparedStatement upd = conexion.prepareStatement(
                "UPDATE STR_TRA_PRC_ALERTA SET STRESTADO = ? WHERE STRSUBPRID = ? AND STRESTADO = ?")) {
            sel.setInt(1, SUBTAREA_PENDIENTE);
            ResultSet rs = sel.executeQuery();
            String id = rs.next() ? rs.getString(1) : null;
            if (id != null) {
                upd.setInt(1, SUBTAREA_TOMADA);
                upd.setLong(2, Long.parseLong(id));
                upd.setInt(3, SUBTAREA_PENDIENTE);
                upd.executeUpdate();
            }
            conexion.commit();
            return id;
        } finally {
            conexion.setAutoCommit(auto);
        }
    }

    private static void responder(HttpExchange ex, int estado, String tipo, String cuerpo) throws IOException {
        byte[] datos = cuerpo.getBytes(StandardCharsets.UTF_8);
        if (tipo != null) {
            ex.getResponseHeaders().set("Content-Type", tipo + "; charset=utf-8");
        }
        ex.sendResponseHeaders(estado, estado == 204 ? -1 : datos.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (estado != 204) {
                os.write(datos);
            }
        }
    }
}
