/*
 * Files a record with a remote service whose URL comes from ConfiguracionServer, sending one
 * multipart form POST with text fields and the file bytes, then reading the reply as JSON. The
 * reply's "message" is returned when its "status" is true; otherwise the result is null. Any
 * exception while building, sending or parsing also yields null after its stack trace is printed.
 */
package com.bellavel.radicacion;

import com.bellavel.stormserver.ConfiguracionServer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Radicacion {

	private static final Logger LOGGER = Logger.getLogger(Radicacion.class.getName());

	/**
	 * Field names are fixed in the body and sometimes differ from the parameters: coddep goes as
	 * codDep, copia as copias. nomarch is sent both as the nomArc field and as the file name of
	 * the binary part.
	 */
	public String radicarEnFOREST(String proceso, String tramite, String clase, String idtido, String usuarioRadico,
			String coddep, String codfun, String numterrem, String presentacion, String plazo, String folios,
			String asunto, String observaciones, String numrada, String anexos, String copia, String interna,
			byte[] arcrad, String nomarch, String numter, String nomter, String tipoidter) {

		// A new client is created for each call and closed in the finally block.
		CloseableHttpClient comm = HttpClients.createDefault();

		try {
			HttpResponse response = null;
			HttpPost httpPost = new HttpPost(ConfiguracionServer.getUrlRadicacionForest());
			HttpEntity entity;

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setContentType(ContentType.MULTIPART_FORM_DATA);
			builder.addTextBody("proceso", proceso);
			builder.addTextBody("tramite", tramite);
			builder.addTextBody("clase", clase);
			builder.addTextBody("idtido", idtido);
			builder.addTextBody("usuarioRadico", usuarioRadico);
			builder.addTextBody("codDep", coddep);
			builder.addTextBody("codfun", codfun);
			builder.addTextBody("numTerRem", numterrem);
			builder.addTextBody("presentacion", presentacion);
			builder.addTextBody("plazo", plazo);
			builder.addTextBody("folios", folios);
			builder.addTextBody("asunto", asunto);
			builder.addTextBody("observaciones", observaciones);
			builder.addTextBody("numrada", numrada);
			builder.addTextBody("anexos", anexos);
			builder.addTextBody("copias", copia);
			builder.addTextBody("interna", interna);
			builder.addTextBody("tipoIdTer", tipoidter);
			builder.addTextBody("nomArc", nomarch);
			builder.addTextBody("numter", numter);
			builder.addTextBody("nomTer", nomter);
			builder.addBinaryBody("arcRad", arcrad, ContentType.APPLICATION_OCTET_STREAM, nomarch);
			entity = builder.build();

			httpPost.setEntity(entity);

			response = comm.execute(httpPost);
			entity = response.getEntity();

			// The body is logged before parsing, so a reply that is not JSON still appears in the
			// log before JSONObject throws.
			String responseString = EntityUtils.toString(entity, "UTF-8");
			LOGGER.log(Level.INFO,responseString);
			JSONObject jso = new JSONObject(responseString);
			comm.close();
			LOGGER.log(Level.INFO,"RET: {0}", jso);
			// A missing status counts as failure because of the false default.
			if (jso.optBoolean("status", false)) {
				// getString throws when message is absent; the catch below then returns null.
				return jso.getString("message");
			} else {
				new Exception(jso.getString("message")).printStackTrace();
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				comm.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;

	}
}
