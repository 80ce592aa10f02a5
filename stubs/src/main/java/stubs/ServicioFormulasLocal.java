/*
 * Stand-in for the outside SOAP services that report formulas call through WSERVICE
 * (validacion.formulas.WServiceManager): an rpc-style SOAP endpoint as Axis 1.4's dynamic
 * Call.invoke expects (operation element = method name, one child element per argument, answer
 * <metodoResponse><metodoReturn xsi:type=...>). Operations, computed from the arguments:
 *   sumar(a, b, ...)          sum of the numbers (xsd:double)
 *   mayusculas(texto)         the text in upper case (xsd:string)
 *   digitoVerificacion(nit)   mod-11 check digit of a NIT (xsd:int)
 * Any other operation, or an argument that is not a number where one is needed, answers a SOAP
 * fault (WServiceManager then reports C6E00057).
 *
 * Start: java stubs.ServicioFormulasLocal [port (18090)]    URL: http://localhost:18090/formulas
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServicioFormulasLocal {

	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	private final HttpServer servidor;

	public ServicioFormulasLocal(int puerto) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/formulas", this::atender);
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

	private void atender(HttpExchange ex) throws IOException {
		String respuesta;
		int codigo = 200;
		try {
			byte[] cuerpo = ex.getRequestBody().readAllBytes();
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			Document doc = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(cuerpo));
			Element body = (Element) doc.getElementsByTagNameNS(SOAP, "Body").item(0);
			Element operacion = primerElemento(body);
			String metodo = operacion.getLocalName();
			List<String> args = new ArrayList<String>();
			for (Node n = operacion.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					args.add(n.getTextContent().trim());
				}
			}
			String[] resultado = resolver(metodo, args);
			respuesta = "<soapenv:Envelope xmlns:soapenv=\"" + SOAP + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
					+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>"
					+ "<ns1:" + metodo + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
					+ " xmlns:ns1=\"urn:formulas\"><" + metodo + "Return xsi:type=\"xsd:" + resultado[0] + "\">"
					+ escapar(resultado[1]) + "</" + metodo + "Return></ns1:" + metodo + "Response></soapenv:Body></soapenv:Envelope>";
		} catch (Exception e) {
			codigo = 500;
			respuesta = "<soapenv:Envelope xmlns:soapenv=\"" + SOAP + "\"><soapenv:Body><soapenv:Fault>"
					+ "<faultcode>soapenv:Server</faultcode><faultstring>" + escapar(String.valueOf(e.getMessage()))
					+ "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
		}
		System.out.println("[ServicioFormulasLocal] " + codigo + " " + respuesta);
		byte[] salida = respuesta.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(codigo, salida.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(salida);
		}
	}

	/** {tipo xsd, valor} de la operacion. */
	static String[] resolver(String metodo, List<String> args) {
		if (metodo.equals("sumar")) {
			double suma = 0;
			for (String a : args) {
				suma += Double.parseDouble(a);
			}
			return new String[] { "double", String.valueOf(suma) };
		}
		if (metodo.equals("mayusculas") && args.size() == 1) {
			return new String[] { "string", args.get(0).toUpperCase() };
		}
		if (metodo.equals("digitoVerificacion") && args.size() == 1) {
			int[] pesos = { 3, 7, 13, 17, 19, 23, 29, 37, 41, 43, 47, 53, 59, 67, 71 };
			String nit = args.get(0).replaceAll("\\.0$", "");
			if (!nit.matches("[0-9]{1,15}")) {
				throw new IllegalArgumentException("NIT no numerico: " + nit);
			}
			int suma = 0;
			for (int i = 0; i < nit.length(); i++) {
				suma += (nit.charAt(nit.length() - 1 - i) - '0') * pesos[i];
			}
			int residuo = suma % 11;
			return new String[] { "int", String.valueOf(residuo > 1 ? 11 - residuo : residuo) };
		}
		throw new IllegalArgumentException("Operacion no soportada: " + metodo + args);
	}

	private static Element primerElemento(Node padre) {
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("SOAP Body vacio");
	}

	private static String escapar(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		ServicioFormulasLocal s = new ServicioFormulasLocal(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
		s.iniciar();
		System.out.println("ServicioFormulasLocal en http://localhost:" + s.getPuerto() + "/formulas");
	}
}
