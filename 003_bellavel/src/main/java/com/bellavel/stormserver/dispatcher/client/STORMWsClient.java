package com.bellavel.stormserver.dispatcher.client;

import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class STORMWsClient {

    // Configuración del endpoint y namespaces
    private static final String WS_NAMESPACE = "http://java.sun.com/xml/ns/jax-rpc/wsi/wsdl/STORMWs";
    private String endpoint = "http://10.191.7.230:8080/stormDispatcher/STORMWs";
    private static final String SOAP_ACTION = "";

    // Namespaces usados en el SOAP envelope:
    // - envNs: namespace genérico del sobre SOAP
    // - ANS1_NS: elemento/namespace para la operación (ans1 -> WS_NAMESPACE)
    // - NS0_NS: namespace que usa el tipo CodigoTXS (ns0 -> tipo del esquema)
    private static final Namespace envNs = Namespace.getNamespace("env", "http://schemas.xmlsoap.org/soap/envelope/");
    private static final Namespace ANS1_NS = Namespace.getNamespace("ans1", WS_NAMESPACE);
    private static final Namespace NS0_NS = Namespace.getNamespace("ns0",
            "http://java.sun.com/xml/ns/jax-rpc/wsi/types/STORMWs");

    /**
     * One client per instance, reused by every call made through it.
     */
    private final HttpClient httpClient;

    // Constructor por defecto que crea el HttpClient
    public STORMWsClient() {
        this.httpClient = HttpClient.newHttpClient();
    }

    /**
     * The endpoint is stored as given; a malformed value only fails when a request is built, as
     * the IllegalArgumentException from URI.create.
     */
    public STORMWsClient(String endpoint) {
        this.httpClient = HttpClient.newHttpClient();
        this.endpoint = endpoint;
    }

    /**
     * Envía al servicio SOAP STORM la solicitud pública recuperarPendientes para
     * consultar las pendientes de una COLA.
     * <p>
     * Notas:
     * <ul>
     *   <li>Se captura la respuesta SOAP como cadena XML.</li>
     *   <li>Si el servicio devuelve un SOAP Fault, se parsea aparte.</li>
     * </ul>
     *
     * @param idCola identificador de la cola (String)
     * @param unique indica si se debe asegurar un resultado único
     * @return la respuesta SOAP completa (XML) en caso de éxito (HTTP 200) o la respuesta tal cual (por 500),
     *         o se lanza IOException para otros códigos/errores.
     * @throws IOException errores de red/HTTP
     * @throws InterruptedException si la llamada es interrumpida
     * @throws STORMClientException 
     */
    public String consumirSOAPRecuperarPendientes(String idCola, boolean unique) 
                                     throws IOException, STORMClientException, InterruptedException {

        // 1) Construir el cuerpo SOAP (XML)
        //    - Usamos String.format para inyectar el namespace, el parámetro idCola y el boolean 
        //	  que informa si se debe asegurar un resultado unico.
        //    - Añadimos explícitamente encodingStyle
        String soapBody = String.format(
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
            "xmlns:ns2=\"%s\" " +
            "soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "  <soapenv:Body soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "    <ns2:recuperarPendientes soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "      <String_1>%s</String_1>" +
            "      <boolean_2>%s</boolean_2>" +
            "    </ns2:recuperarPendientes>" +
            "  </soapenv:Body>" +
            "</soapenv:Envelope>", 
            WS_NAMESPACE, escapeXml(idCola), unique);

        // 2) Construir la petición HTTP:
        //    - POST al endpoint
        //    - Content-Type: text/xml; charset=utf-8
        //    - SOAPAction: vacío (a veces necesario)
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(endpoint))
                .header("Content-Type", "text/xml; charset=utf-8")
                .header("SOAPAction", SOAP_ACTION)
                .POST(HttpRequest.BodyPublishers.ofString(soapBody))
                .build();

        // Only ConnectException is rewrapped here; other IOExceptions, such as timeouts, propagate
        // unchanged.
        try {
            // 3) Enviar y recibir la respuesta (cuerpo como String)
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

            // 4) Manejo de códigos HTTP
            //    - 200 OK -> devolver XML completo
            //    - 500 -> puede contener un SOAP Fault (aún así lo devolvemos para parsear más adelante)
            //    - otros -> lanzar IOException con información útil
            if (response.statusCode() == 200) {
                // Caso exitoso: el servicio devolvió un SOAP 1.1 válido (posible payload con la respuesta)
                return response.body();
            } else if (response.statusCode() == 500) {
                // Es común que un SOAP Fault venga con status 500; devolverlo completo para parseo de Fault
                return response.body();
            } else if (response.statusCode() == 404) {
                // The 404 message carries only the endpoint, while the 400 message below also
                // appends the response body.
                throw new IOException("RecuperarPendientes: error 404 verificar despliegue de servicio: "+endpoint);
            } else if (response.statusCode() == 400) {
                throw new IOException("RecuperarPendientes: error 400  de servicio: "+endpoint+"\n"+response.body());
            } else {
                // Otros errores (401/403/502 etc.) -> lanzar IOException con info
                throw new IOException("RecuperarPendientes: error de servicio ("+response.statusCode()+") : "+endpoint);
            }
        } catch (ConnectException e) {
            // ConnectException is itself an IOException; it is replaced by one whose message names
            // the endpoint, and the original is not attached as the cause.
            throw new IOException("RecuperarPendientes: No se pudo conectar a: "+endpoint);
        }      
    }

    /**
     * Escapa los caracteres especiales de XML de un valor de texto.
     *
     * @param value texto a escapar
     * @return el texto escapado, o null si el valor es null
     */
    private static String escapeXml(String value) {
        // A null value stays null, and the %s in the envelope then writes the literal text null
        // into String_1.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again; "<" becomes "&lt;", not "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
    
    /**
     * Interpreta la respuesta XML del servicio Web obteniendo el objeto CodigoTXS
     * o lanzando una exception si ocurrio un error.
     *
     * @param soapResponse respuesta SOAP completa (XML)
     * @return el CodigoTXS de la respuesta, o null si la respuesta no lo contiene
     * @throws JDOMException si hay error en el parsing XML
     * @throws IOException si hay error de IO
     * @throws STORMClientException si la respuesta es un SOAP Fault o no se reconoce
     */
    public static CodigoTXS parseFaultMessage(String soapResponse) 
                throws JDOMException, IOException, STORMClientException {

        // 1) Parsear el XML recibido usando SAXBuilder (JDOM)
        SAXBuilder builder = new SAXBuilder();
        // Rechazar DOCTYPE para evitar entidades externas
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // Accepts both 200 and 500 bodies from consumirSOAPRecuperarPendientes; a body that is not
        // XML, such as an HTML error page, throws JDOMException here.
        Document doc = builder.build(new StringReader(soapResponse));
        // The root is not checked by name; Body is looked up by the SOAP 1.1 envelope namespace
        // URI, so the prefix in the response does not matter and an envelope in another namespace
        // falls through to the unknown-response exception.
        Element root = doc.getRootElement(); // normalmente Envelope

        // 2) localizar Body (si existe)
        Element body = root.getChild("Body", envNs);
        
        // 3) Si existe Body, contiene el Fault o la respuesta
        if (body!=null) {
            // 5) Verificar si hay SOAP Fault
            Element fault = body.getChild("Fault", envNs);
            // Looked up before the Fault check but only used after it, so a Fault always wins when
            // both are present.
            Element responseElement = body.getChild("recuperarPendientesResponse", ANS1_NS);

            // 6) caso de SOAP Fault
            if (fault != null) {
	
	            // 6.1) Intentar parsear el mensaje del detail (SOAP detail -> ANS? STORMServiceException)
	            Element detail = fault.getChild("detail", null); // detail no lleva namespace a veces
	            // The detail element is unqualified in the Fault, hence the null namespace.
	            if (detail != null) {
	                // Same prefix and URI as ANS1_NS; the message child below is read without a
	                // namespace.
	                Element exception = detail.getChild("STORMServiceException", Namespace.getNamespace("ans1", WS_NAMESPACE));
	                if (exception != null) {
	                    String message = exception.getChildText("message");
	                    if (message != null) {
	                        // informacion particular del servicio
	                        throw new STORMClientException("recuperarPendientes: "+message);
	                    }
	                }
	            }
	            
	            // 6.2) si no se pudo extraer el mensaje del detail,  usar faultstring general
	            Element faultString = fault.getChild("faultstring", envNs);
	            // Reached when detail, the exception element or its message is absent.
	            String message = faultString != null ? faultString.getText() : "Error SOAP desconocido";
	            
	            // informacion particular del servicio
	            throw new STORMClientException("recuperarPendientes: "+message);
            }// fault
            
            // 7) Si hay response devuelve el CodigoTXS, o null si no viene
            if (responseElement != null) {
                // In SOAP encoding the response holds only an href, such as #ID1, and the
                // CodigoTXS travels as a sibling in Body; the reference is not followed and the
                // first CodigoTXS in Body is taken.
                Element codigoTXS = body.getChild("CodigoTXS", NS0_NS);
                if (codigoTXS!=null) {
                    return mapElementToCodigoTXS(codigoTXS);
                }              
                // A response without CodigoTXS means there is nothing pending, not an error.
                return null;
            }
        
        }// body
       
        // error desconocido
        throw new STORMClientException("ERROR RESPUESTA DESCONICIDA: "+soapResponse);
    }
   
    /**
     * Recupera el CodigoTXS pendiente de una cola por medio del servicio Web.
     *
     * @param idCola identificador de la cola
     * @param unique indica si se debe asegurar un resultado único
     * @return el CodigoTXS pendiente, o null si no hay
     * @throws JDOMException si hay error en el parsing XML
     * @throws IOException si hay errores de comunicación
     * @throws STORMClientException si el servicio devuelve un error
     */
    public CodigoTXS recuperarPendientes(String idCola, boolean unique) 
    		throws JDOMException, IOException, STORMClientException, InterruptedException {

    	// consumir servicio web
        String txs = this.consumirSOAPRecuperarPendientes(idCola, unique);
        
        // Handles both normal responses and Faults; a Fault always surfaces as
        // STORMClientException.
        return parseFaultMessage(txs);
    }
    
    /**
     * Consume el servicio recuperarPendienteAlertasInd de la interfaz STORMWs.
     * Realiza una llamada SOAP para obtener una alerta de indicador pendiente.
     * 
     * @return String con la respuesta del servicio
     * @throws IOException si hay errores de comunicación
     * @throws STORMClientException si hay errores específicos del cliente
     * @throws JDOMException si hay error en el parsing XML
     * @throws InterruptedException si la llamada es interrumpida
     */
    public String recuperarPendienteAlertasInd() throws IOException, STORMClientException, JDOMException, InterruptedException {
        
        // 1) Construir el cuerpo SOAP (XML)
        //    - Usamos String.format para inyectar el namespace.
        //    - Añadimos explícitamente encodingStyle
        String soapBody = String.format(
            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
            "xmlns:ns2=\"%s\" " +
            "soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "  <soapenv:Body>" +
            "    <ns2:recuperarPendienteAlertaInd/>" +
            "  </soapenv:Body>" +
            "</soapenv:Envelope>", 
            WS_NAMESPACE);

        // 2) Construir la petición HTTP:
        //    - POST al endpoint
        //    - Content-Type: text/xml; charset=utf-8
        //    - SOAPAction: vacío (a veces necesario)
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(endpoint))
                .header("Content-Type", "text/xml; charset=utf-8")
                .header("SOAPAction", SOAP_ACTION)
                .POST(HttpRequest.BodyPublishers.ofString(soapBody))
                .build();

        try {
            // 3) Enviar y recibir la respuesta
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

            // 4) Manejo de códigos HTTP
            if (response.statusCode() == 200) {
                // Caso exitoso: procesar la respuesta SOAP
                return parseAlertaIndResponse(response.body());
            } else {
                // Unlike recuperarPendientes, a 500 is not returned for parsing, so a Fault sent
                // with status 500 arrives as an IOException holding the raw body.
                throw new IOException("recuperarPendienteAlertasInd: Error de servicio ("+response.statusCode()+"): "+response.body());
            }
            
        } catch (ConnectException e) {
            throw new IOException("recuperarPendienteAlertasInd: No se pudo conectar a: "+endpoint);
        }
    }

    /**
     * Parsea la respuesta SOAP para extraer el elemento result.
     * 
     * @param soapResponse la respuesta SOAP completa
     * @return el contenido del elemento result, null si está vacío
     * @throws JDOMException si hay error en el parsing XML
     * @throws IOException si hay error de IO
     */
    private String parseAlertaIndResponse(String soapResponse) throws JDOMException, IOException {
        
        // Matched on the raw text before parsing and before the Fault check, and only with the xsi
        // prefix.
        if (soapResponse.contains("xsi:nil=\"1\"") || soapResponse.contains("xsi:nil=\"true\"")) {
            return null;
        }
        
        SAXBuilder builder = new SAXBuilder();
        // Rechazar DOCTYPE para evitar entidades externas
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = builder.build(new StringReader(soapResponse));

        // Same URI as the static envNs field, which this local shadows.
        Namespace envNs = Namespace.getNamespace("env", "http://schemas.xmlsoap.org/soap/envelope/");
        
        Element root = doc.getRootElement(); // ya es env:Envelope
      
        Element body = root.getChild("Body", envNs);
        
        // Matched by local name only, ignoring namespaces; the search is depth-first and the first
        // match wins.
        Element resultElement = findChildRecursively(body, "result");
        if (resultElement != null) {
            String content = resultElement.getText();

            return content;
        }

        // 3) Verificar si hay SOAP Fault
        Element fault = body.getChild("Fault", envNs);
        if (fault != null) {
            String faultString = fault.getChildText("faultstring", envNs);
            throw new IOException("Error SOAP del servidor: " + (faultString != null ? faultString : "Error desconocido"));
        }

        return null; // Contenido vacío
    }

    /**
     * Busca recursivamente un elemento hijo por nombre.
     * 
     * @param parent elemento padre donde buscar
     * @param name nombre del elemento a buscar
     * @return elemento encontrado o null
     */
    private Element findChildRecursively(Element parent, String name) {
        // Recursion depth equals the element nesting depth below parent.
        List<Element> childs = parent.getChildren();        
        for(Element child : childs) {
            if (child.getName().equals(name)) {
                return child;
            }
            
            Element found = findChildRecursively(child, name);
            if (found!=null) {
                return found;
            }
        }
        
        return null;
    }
     
    /**
     * Mapea un Element JDOM a un objeto CodigoTXS.
     * 
     * @param element el elemento CodigoTXS a mapear
     * @return instancia de CodigoTXS con los datos extraídos
     */
    private static CodigoTXS mapElementToCodigoTXS(Element element) {
        // Children are read unqualified; a missing child leaves that field null, and all values
        // stay strings.
        CodigoTXS txs = new CodigoTXS();
        
        txs.setStrcotiin(element.getChildText("strcotiin"));
        txs.setStrfecbal(element.getChildText("strfecbal"));
        txs.setStrfecrec(element.getChildText("strfecrec"));
        txs.setStrhorrec(element.getChildText("strhorrec"));
        txs.setStrnitso(element.getChildText("strnitso"));
        txs.setStrsecuencia(element.getChildText("strsecuencia"));           
        
        return txs;
    }
    
    // ---------- Ejemplo de uso (main) ----------
    /**
     * Método main que demuestra el uso del cliente SOAP.
     * Envía una solicitud SOAP al servicio recuperarPendientes y muestra el XML completo de la respuesta.
     */
    public static void main(String[] args) {
        // Uses the default endpoint from the field initializer.
        STORMWsClient cliente = new STORMWsClient();

        try {
            // Respuestas SOAP de ejemplo
        	String dataTest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
        	        "        \t<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:enc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns0=\"http://java.sun.com/xml/ns/jax-rpc/wsi/types/STORMWs\" env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + 
        	        "<env:Body>" + 
        	        "<ans1:recuperarPendientesResponse xmlns:ans1=\"http://java.sun.com/xml/ns/jax-rpc/wsi/wsdl/STORMWs\">" + 
        	        "<result href=\"#ID1\"/>" + 
        	        "</ans1:recuperarPendientesResponse>" + 
        	        "<ns0:CodigoTXS id=\"ID1\" xsi:type=\"ns0:CodigoTXS\">" + 
        	        "<strcotiin xsi:type=\"xsd:string\">110</strcotiin>" + 
        	        "<strfecbal xsi:type=\"xsd:string\">2025-01-30</strfecbal>" + 
        	        "<strfecrec xsi:type=\"xsd:string\">2025-08-31</strfecrec>" + 
        	        "<strhorrec xsi:type=\"xsd:string\">20:11:43</strhorrec>" + 
        	        "<strnitso xsi:type=\"xsd:string\">9999912774</strnitso>" + 
        	        "<strsecuencia xsi:type=\"xsd:string\">9822</strsecuencia>" + 
        	        "</ns0:CodigoTXS>" + 
        	        "</env:Body>" + 
        	        "</env:Envelope>\r\n";    
        	dataTest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + 
        			"<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:enc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns0=\"http://java.sun.com/xml/ns/jax-rpc/wsi/types/STORMWs\" env:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><env:Body><env:Fault xsi:type=\"env:Fault\"><faultcode>env:Server</faultcode><faultstring>com.bellavel.services.STORMServiceException</faultstring><detail><ans1:STORMServiceException xmlns:ans1=\"http://java.sun.com/xml/ns/jax-rpc/wsi/wsdl/STORMWs\" xsi:type=\"ns0:STORMServiceException\"><message xsi:type=\"xsd:string\">No existe la cola</message></ans1:STORMServiceException></detail></env:Fault></env:Body></env:Envelope>\r\n"; 
        System.out.println("Enviando solicitud SOAP...");
                    
        
        // Runs 9999 times; the catch sits outside the loop, so the first exception ends all
        // iterations.
        for(int i=1;i!=10000;i++) {
            // Enviar la solicitud SOAP
               String respuesta = cliente.consumirSOAPRecuperarPendientes("1", false);
            
               // Mostrar el XML completo de la respuesta
               System.out.println("✅ Respuesta del servicio (XML completo):");
                System.out.println("--------------------------------------------------");
                System.out.println(respuesta);
               
              // valida respuesta                  
              CodigoTXS txs = parseFaultMessage(respuesta);
              
              // Null here is a normal response with no CodigoTXS; Faults have already thrown.
              if (txs!=null) {
                           	  
                  // codigo txs existe sin error
                  System.out.println(txs);
                  
               }        
              
               System.out.println("--------------------------------------------------");
        }// loop

        } catch (Exception e) {
            System.err.println("❌ Error al consumir el servicio:");
            e.printStackTrace();
        }

    }
}
