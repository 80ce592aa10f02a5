/*
 * Asks a REST service for the next pending job of a queue and turns the answer into a CodigoTXS.
 * recuperarPendientes POSTs the queue id with four byte caps, reads the JSON reply into a JobView,
 * and then fetches the remaining transaction fields for that job's sequence through
 * MidFacadeComponente on the caller's connection. Null means nothing is pending. HTTP error
 * statuses and timeouts raise the nested STORMClientException, which inside this class shadows the
 * same-package class of that name.
 */
package com.bellavel.stormserver.dispatcher.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.componentes.midfacade.MidFacadeComponente;
import com.bellavel.util.JobView;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STORMRestClient {
	/**
	 * Read once when the class initializes; later changes to the configuration do not reach these
	 * constants.
	 */
	private static final long CAP_MIN_XML_BYTES     = ConfiguracionServer.getCapMinXmlBytes();
	private static final long CAP_MAX_XML_BYTES     = ConfiguracionServer.getCapMaxXmlBytes();
	private static final long CAP_MIN_PLANO_BYTES   = ConfiguracionServer.getCapMinPlanoBytes();
	private static final long CAP_MAX_PLANO_BYTES   = ConfiguracionServer.getCapMaxPlanoBytes();

	private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(60);
	private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(60);

	private static final Logger LOGGER = Logger.getLogger(STORMRestClient.class.getName());

	private static final int MAX_LOG_CHARS = 1024;

	private final HttpClient http;
	private final ObjectMapper om;
	private final URI endpoint;

	public STORMRestClient(String baseUrl) {
		Objects.requireNonNull(baseUrl, "baseUrl no puede ser null");
		// Only one trailing slash is dropped, so "x/" becomes "x" but "x//" keeps one; the result
		// is used as the whole request URI.
		String normalized = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;

		this.endpoint = URI.create(normalized);
		this.http = HttpClient.newBuilder()
				.connectTimeout(CONNECT_TIMEOUT)
				.build();
		this.om = new ObjectMapper();
	}

	public CodigoTXS recuperarPendientes(int colaId,Connection conn) throws IOException, InterruptedException, STORMClientException, SQLException {
		RequestBody body = new RequestBody(colaId, CAP_MIN_XML_BYTES, CAP_MAX_XML_BYTES, CAP_MIN_PLANO_BYTES, CAP_MAX_PLANO_BYTES);
		String json = om.writeValueAsString(body);

		LOGGER.log(Level.INFO,
				"recuperarPendientes → POST {0} | colaId={1} | capsXml=[{2},{3}] | capsPlano=[{4},{5}] | timeoutMs={6}",
				new Object[]{endpoint, colaId, CAP_MIN_XML_BYTES, CAP_MAX_XML_BYTES, CAP_MIN_PLANO_BYTES, CAP_MAX_PLANO_BYTES,
						REQUEST_TIMEOUT.toMillis()});
		// The supplier form builds the preview string only when FINE logging is enabled.
		LOGGER.log(Level.FINE, () -> "requestBodyPreview=" + safeTruncate(json, MAX_LOG_CHARS));

		HttpRequest request = HttpRequest.newBuilder()
				.uri(endpoint)
				.timeout(REQUEST_TIMEOUT)
				.header("Content-Type", "application/json")
				.header("Accept", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8))
				.build();

		final long t0 = System.nanoTime();
		final HttpResponse<String> resp;
		try {
			resp = http.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		} catch (HttpTimeoutException e) {
			LOGGER.log(Level.WARNING, "Timeout llamando a {0} (timeoutMs={1})",
					new Object[]{endpoint, REQUEST_TIMEOUT.toMillis()});
			throw new STORMClientException("Timeout llamando a " + endpoint, e);
		} catch (IOException | InterruptedException e) {
			LOGGER.log(Level.WARNING, "Fallo I/O o interrupción llamando a " + endpoint, e);
			throw e;
		}

		final long elapsedMs = (System.nanoTime() - t0) / 1_000_000L;
		final int code = resp.statusCode();
		final String payload = resp.body();
		// Counts UTF-8 bytes, not characters, so the two-character body "ñ1" reports 3.
		final int respBytes = (payload != null) ? payload.getBytes(StandardCharsets.UTF_8).length : 0;

		LOGGER.log(Level.INFO, "HTTP {0} desde {1} en {2} ms | respBytes={3}",
				new Object[]{code, endpoint, elapsedMs, respBytes});

		// This check runs before the status check, so an error status with an empty body also
		// returns null instead of throwing.
		if (code == 204 || payload == null || payload.isBlank()) {
			return null;
		}
		if (code < 200 || code >= 300) {
			String detalle = extraerMensajeError(payload);
			throw new STORMClientException("REST recuperarPendientes falló. HTTP " + code + (detalle != null ? ": " + detalle : ""));
		}

		JsonNode root = om.readTree(payload);
		// Accepts both an envelope {"data": {...}} and a bare job object; a missing or null data
		// field falls back to the root.
		JsonNode node = root.hasNonNull("data") ? root.get("data") : root;
		LOGGER.log(Level.FINE, () -> "jsonNodePreview=" + safeTruncate(node.toString(), MAX_LOG_CHARS));

		JobView job = om.treeToValue(node, JobView.class);

		if (job == null) {
			LOGGER.log(Level.INFO, "No se encontró Job en la respuesta (job=null).");
			return null;
		}

		String secuencia = job.secuenciaAsString();
		LOGGER.log(Level.INFO, "Job recibido | secuencia={0}", new Object[]{secuencia});

		CodigoTXS txs = new CodigoTXS();

		txs.setStrsecuencia(secuencia);

		MidFacadeComponente mid = new MidFacadeComponente(null);
		mid.setConnection(conn);
		Map<String, Object> envio = mid.getCodigoTxsPorSecuencia(secuencia);
		// String.valueOf turns a missing key into the text "null" rather than a null field; a null
		// map would throw NullPointerException here.
		txs.setStrcotiin(String.valueOf(envio.get("STRCOTIIN")));
		txs.setStrfecbal(String.valueOf(envio.get("STRFECBAL")));
		txs.setStrfecrec(String.valueOf(envio.get("STRFECREC")));
		txs.setStrhorrec(String.valueOf(envio.get("STRHORREC")));
		txs.setStrnitso(String.valueOf(envio.get("STRNITSO")));
		LOGGER.log(Level.INFO, "TXS armado | secuencia={0} | cotiin={1} | nitso={2}",
				new Object[]{txs.getStrsecuencia(), txs.getStrcotiin(), txs.getStrnitso()});

		return txs;
	}

	/**
	 * Returns the first non-null field of message, error and detail, so {"error":"x","detail":"y"}
	 * yields "x"; a body that does not parse gives null, and the exception text then carries no
	 * detail.
	 */
	private String extraerMensajeError(String body) {
		try {
			JsonNode n = om.readTree(body);
			// flexibles: message / error / detail
			if (n.hasNonNull("message")) return n.get("message").asText();
			if (n.hasNonNull("error"))   return n.get("error").asText();
			if (n.hasNonNull("detail"))  return n.get("detail").asText();
		} catch (Exception ignore) {
		}
		return null;
	}

	/**
	 * Jackson serializes the public fields by name, so these names are the JSON keys the service
	 * receives.
	 */
	static final class RequestBody {
		public final int colaId;
		public final long capMinXmlBytes;
		public final long capMaxXmlBytes;
		public final long capMinPlanoBytes;
		public final long capMaxPlanoBytes;

		RequestBody(int colaId, long capMinXmlBytes, long capMaxXmlBytes, long capMinPlanoBytes, long capMaxPlanoBytes) {
			this.colaId = colaId;
			this.capMinXmlBytes = capMinXmlBytes;
			this.capMaxXmlBytes = capMaxXmlBytes;
			this.capMinPlanoBytes = capMinPlanoBytes;
			this.capMaxPlanoBytes = capMaxPlanoBytes;
		}
	}

	public static class STORMClientException extends Exception {
		private static final long serialVersionUID = 1L;

		public STORMClientException(String msg) {
			super(msg);
		}

		public STORMClientException(String msg, Throwable cause) {
			super(msg, cause);
		}
	}

	/**
	 * With max 1024, a 1500-character string keeps its first 1024 characters plus
	 * "...(truncated)"; null prints as "null".
	 */
	private static String safeTruncate(String s, int max) {
		if (s == null) return "null";
		if (s.length() <= max) return s;
		return s.substring(0, max) + "...(truncated)";
	}
}
