/*
 * Files the response document through an HTTP service and records the returned filing number for
 * the transmission's sequence. It sends a JSON body with the report type, the entity nit and the
 * response file encoded as Base64 to the URL in the STORM_POSTAL_ENDPOINT environment variable. It
 * reads the "radicado" field from the JSON reply and saves it through MidFacadeComponente. A
 * missing endpoint or a status other than 200 is only logged, and the method still returns 0.
 */
package com.bellavel.stormserver.componentes;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.midfacade.MidFacadeComponente;

import java.util.Map;

import org.apache.axis.encoding.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class ComponenteRadicarPostal implements Componente, Cloneable {
    /**
     * One Jackson mapper per instance, used only to read the service reply; clones share it.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    public ComponenteRadicarPostal() {
    }

    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception {
        HttpClient client = new HttpClient();
        // The file text becomes bytes in the platform default charset before Base64 encoding.
        String payloadPostal = "{\"idInforme\":\"" + contexto.getCotiIn() + "\",\"idEntidad\":\"" + contexto.getNit() + "\",\"archivoRespuesta\":\"" + Base64.encode(contexto.getArchivoRespuesta().getBytes()) + "\"}";
        StringRequestEntity body = new StringRequestEntity(payloadPostal);

        // When the variable is unset nothing is sent and nothing is stored, yet the caller still
        // gets 0.
        if(System.getenv("STORM_POSTAL_ENDPOINT") == null) {
            contexto.info("El endpoint del radicador debe configurarse en STORM_POSTAL_ENDPOINT");
            return 0;
        }

        PostMethod postPostal = new PostMethod(System.getenv("STORM_POSTAL_ENDPOINT"));
        postPostal.addRequestHeader("Content-Type", "application/json");
        postPostal.setRequestEntity(body);

        int responseCode = client.executeMethod(postPostal);
        String response = postPostal.getResponseBodyAsString();
        // Any status but 200 skips the update; the reply body is logged so the failure can be
        // traced by sequence.
        if(responseCode != 200) {
            contexto.info("No se pudo hacer el radicado para el envio con secuencia " + contexto.getSecuencia());
            contexto.info("Respuesta del servicio: " + response);
            return 0;
        }

        // A reply without a "radicado" field yields null, and that null is what gets stored.
        Map<String, String> radicadoData = mapper.readValue(response, Map.class);

        MidFacadeComponente facade = new MidFacadeComponente(contexto);
        // The sequence is narrowed to int to match the facade's key, so values beyond the int
        // range wrap.
        facade.actualizarNumeroRadicacionPorSecuencia((int) contexto.getSecuencia(), radicadoData.get("radicado"));
        return 0;
    }

    @Override
    public String getNombreComponente() {
        return "Componente de Radicacion";
    }

    @Override
    public String getDescripcionComponente() {
        return "Invocador del Radicador";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
