/*
 * SOAP client for the STORMWs service that exchanges XML through JAX-WS Dispatch objects.
 * recuperarPendienteAlertasInd sends an empty operation over the payload-mode dispatcher built
 * once in the constructor. It then pulls the text of the result element out of the reply with
 * JDOM. recuperarPendientes builds a fresh message-mode dispatch on each call against the stored
 * endpoint, sends a queue id and a flag, and copies the returned fields into a CodigoTXS. Both
 * methods report an absent result as null.
 */
package com.bellavel.stormserver.dispatcher.client;

import com.sun.xml.ws.client.ClientTransportException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Cliente de ejemplo para el servicio :<br>
 * http://localhost:9080/dispatcher/STORMWs?WSDL
 */
public class STORMWsClient {

    /**
     * Namespace shared by the service name, the port name and the request operation elements. The
     * CodigoTXS lookup uses a separate types namespace.
     */
    private static String wsNamespace = "http://java.sun.com/xml/ns/jax-rpc/wsi/wsdl/STORMWs";
    public static String endpointTest = "http://localhost:9080/dispatcher/STORMWs";
    /**
     * Built once per client and used only by recuperarPendienteAlertasInd; recuperarPendientes
     * creates its own service and dispatch.
     */
    private Service servicio = null;
    private Dispatch<Source> dispatcher = null;

    /**
     * Kept so that recuperarPendientes can bind its own port to the same address.
     */
    private String endpoint;

    /**
     * Constructor que crea un dispatcher STORMWsClient.
     *
     */
    public STORMWsClient(String endpoint) {
        QName serviceQName = new QName(wsNamespace, "STORMWs");
        QName portQName = new QName(wsNamespace, "STORMWsSEIPort");
        this.servicio = Service.create(serviceQName);
        this.servicio.addPort(portQName, "http://schemas.xmlsoap.org/wsdl/soap/http", endpoint);
        // In PAYLOAD mode the dispatcher sends and receives only the body content, and JAX-WS
        // supplies the envelope.
        dispatcher = servicio.createDispatch(portQName, Source.class, Service.Mode.PAYLOAD);

        this.endpoint = endpoint;
    }

    public String recuperarPendienteAlertasInd() throws STORMClientException {
        try {

            StringBuffer mensaje = new StringBuffer();
            // The operation element carries no child parameters; only its namespace and the SOAP
            // encoding style are set.
            mensaje.append("<ns2:recuperarPendienteAlertaInd xmlns:ns2=\"" + wsNamespace + "\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" >");
            mensaje.append("</ns2:recuperarPendienteAlertaInd>");

            // getBytes() without a charset uses the platform default encoding, while the reply
            // below is decoded as UTF-8.
            ByteArrayInputStream msgInStream = new ByteArrayInputStream(mensaje.toString().getBytes());
            Source entrada = new StreamSource(msgInStream);

            Source salida = dispatcher.invoke(entrada);

            StreamResult result = new StreamResult(new ByteArrayOutputStream());
            // An identity transformer serializes the returned Source into the byte buffer so that
            // it can be read as a string.
            Transformer trans = TransformerFactory.newInstance().newTransformer();
            trans.transform(salida, result);
            ByteArrayOutputStream msgOutStream = (ByteArrayOutputStream) result.getOutputStream();

            String respuesta = msgOutStream.toString("UTF-8");
            System.out.println(respuesta);

            // Verificar si la respuesta es nula
            if (respuesta.contains("xsi:nil")) {
                return null;
            }

            Document docResponse = xmlStringToDOM(respuesta);
            Element root = docResponse.getRootElement();

            // If parsing failed (null document) or the root has no result child, a
            // NullPointerException is thrown here. The generic catch then reports it as a
            // STORMClientException.
            return root.getChild("result").getText();
        } catch (ClientTransportException ex) {
            ex.printStackTrace();
            throw new STORMClientException("Error al intentar conectarse al servicio - Causa : " + ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new STORMClientException("No fue posible procesar la operacion - Causa : " + ex.getMessage());
        }
    }

    /**
     * Parses the string with JDOM. On I/O or parse errors it prints the stack trace and returns
     * null instead of throwing.
     */
    private Document xmlStringToDOM(String xml) {
        try {
            SAXBuilder builder = new SAXBuilder();
            // Rechazar DOCTYPE para evitar entidades externas
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return builder.build(new BufferedReader(new StringReader(xml)));
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JDOMException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Recupera un código de transacción pendiente de la cola indicada.<br/>
     * Si la variable de tipo <i>boolean</i> es <b>true</b> la consulta indica
     * que no debe retener.<br/>
     *
     * @throws STORMClientException
     */
    public CodigoTXS recuperarPendientes(String idCola, boolean unique) throws STORMClientException, IOException, SOAPException {

        // The same QName serves as both the service name and the port name here, unlike in the
        // constructor.
        QName port = new QName(wsNamespace, "STORMWsSEIPort");
        Service service = Service.create(port);
        service.addPort(port, "http://schemas.xmlsoap.org/wsdl/soap/http", endpoint);

        // MESSAGE mode means the full SOAP envelope is built below and the whole response message
        // is returned.
        Dispatch<SOAPMessage> dispatch = service.createDispatch(port, SOAPMessage.class, Service.Mode.MESSAGE);
        SOAPBinding binding = ((SOAPBinding) dispatch.getBinding());
        binding.setMTOMEnabled(true);

        SOAPMessage request = null;
        try {
            request = MessageFactory.newInstance().createMessage();
            SOAPBody reqSoapBody = request.getSOAPBody();
            // The operation is qualified in the service namespace with prefix ns2. String_1 and
            // boolean_2 are then added unqualified, in that order.
            QName method = new QName("http://java.sun.com/xml/ns/jax-rpc/wsi/wsdl/STORMWs", "recuperarPendientes", "ns2");
            QName string1 = new QName("String_1");
            QName boolean2 = new QName("boolean_2");
            SOAPElement methodName = reqSoapBody.addChildElement(method);
            methodName.setAttribute("SOAP-ENV:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");

            SOAPElement stringParam = methodName.addChildElement(string1);
            stringParam.addTextNode(idCola);

            SOAPElement booleanParam = methodName.addChildElement(boolean2);
            // Boolean.toString gives the text true or false.
            booleanParam.addTextNode(Boolean.toString(unique));

        } catch (SOAPException e) {
            e.printStackTrace();
            throw new STORMClientException("No fue posible procesar la operacion - Causa : " + e.getMessage());
        }

        SOAPMessage response = dispatch.invoke(request);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // SOAPException and IOException raised while serializing the response are not wrapped and
        // reach the caller as declared.
        response.writeTo(stream);
        String str = new String(stream.toByteArray(), "utf-8");

        /*
         * <ns3:return> <strcotiin xsi:type="xs:string">S02</strcotiin>
         * <strfecbal xsi:type="xs:string">2010-12-11</strfecbal>
         * <strfecrec xsi:type="xs:string">2010-12-10T05:08:54</strfecrec>
         * <strhorrec xsi:type="xs:string">0500</strhorrec>
         * <strnitso xsi:type="xs:string">...</strnitso>
         * <strsecuencia xsi:type="xs:integer">1112</strsecuencia> </ns3:return>
         */
        try {
            SOAPBody returnTxs = response.getSOAPBody();
            // Counts CodigoTXS elements in the types namespace; zero means nothing is pending, so
            // null is returned.
            int countCodigoTxs = returnTxs.getElementsByTagNameNS("http://java.sun.com/xml/ns/jax-rpc/wsi/types/STORMWs", "CodigoTXS").getLength();

            if (countCodigoTxs == 0) {
                return null;
            }

            CodigoTXS txs = new CodigoTXS();
            // Each field takes the text of the first element with that local name anywhere in the
            // body. A missing tag makes item(0) null and throws a NullPointerException, which the
            // SOAPException catch does not convert.
            txs.setStrnitso(returnTxs.getElementsByTagName("strnitso").item(0).getTextContent());
            txs.setStrcotiin(returnTxs.getElementsByTagName("strcotiin").item(0).getTextContent());
            txs.setStrfecbal(returnTxs.getElementsByTagName("strfecbal").item(0).getTextContent());
            txs.setStrfecrec(returnTxs.getElementsByTagName("strfecrec").item(0).getTextContent());
            txs.setStrhorrec(returnTxs.getElementsByTagName("strhorrec").item(0).getTextContent());
            txs.setStrsecuencia(returnTxs.getElementsByTagName("strsecuencia").item(0).getTextContent());

            return txs;

        } catch (SOAPException e) {
            e.printStackTrace();
            throw new STORMClientException("No fue posible procesar la operacion - Causa : " + e.getMessage());
        }
    }

    /**
     * Requests one pending transaction from queue 100 with the flag false, then prints its fields
     * or a no-pending message.
     */
    public static void main(String[] args) throws Exception {
        STORMWsClient cliente = new STORMWsClient("http://172.31.255.2/stormDispatcher/STORMWs");

        CodigoTXS txs = cliente.recuperarPendientes("100", false);
        if (txs != null) {
            System.out.println("Nit : " + txs.getStrnitso());
            System.out.println("Tipo Informe : " + txs.getStrcotiin());
            System.out.println("Fecha de Corte : " + txs.getStrfecbal());
            System.out.println("Fecha de Recepci\u00f3n : " + txs.getStrfecrec());
            System.out.println("Hora de Recepci\u00f3n : " + txs.getStrhorrec());
            System.out.println("Secuencia : " + txs.getStrsecuencia());
            System.out.println();
        } else {
            System.out.println("No hay pendientes");
        }
    }
}
