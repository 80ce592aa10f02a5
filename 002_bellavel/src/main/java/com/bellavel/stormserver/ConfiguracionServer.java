/*
 * Holds server-wide settings in static fields, so every class in the process reads the same values
 * through static getters. RunServer.main fills them at startup from the database property table
 * and from the server row, before any queue worker is registered. Until then the field defaults
 * apply. Most setters log the new value; those for the client id, client secret, user and password
 * do not.
 */
package com.bellavel.stormserver;

import com.bellavel.storm.common.util.Log;

/**
 * All fields and methods are static.
 */
public class ConfiguracionServer {

	/**
	 * True only when the stormWeb.saveFileSystem property equals "1".
	 */
	private static boolean savefileSystem = false;
	/**
	 * True only when stormWeb.certificadoPDF equals "1".
	 */
	private static boolean generaXMLResponse = false;
	private static int idServer = 0;
	/**
	 * 999999 applies until setTotalFilas stores the parsed stormAdmin.FilaTotal property.
	 */
	private static int totalFilas = 999999;
	/**
	 * 0 until loaded from stormServer.MaxHilos; maximoFilas likewise comes from
	 * stormServer.MaxFilas.
	 */
	private static int maximoHilos = 0;
	private static int maximoFilas = 0;

	private static String urlServicio = "";
	
	/**
	 * Filled from the stormServer.finalizer properties: token URL, client id, client secret, user
	 * and password.
	 */
	private static String urlToken = "";
	private static String clientId = "";
	private static String clientSecret = "";
	private static String user = "";
	private static String password = "";
	/**
	 * Batch block size from stormServer.bloqueBatch, read with 13 passed as the fallback.
	 */
	private static int bloque = 0;
	private static String urlRadicacionForest = "";
	/**
	 * Upload URL of the GDOCS filing service, from stormServer.urlGdocs.
	 */
	private static String urlGdocs = "http://localhost:18080/gdocs/stormupload.do?stormupload=1";
	/**
	 * Comma list of the extensions of signed files, from stormServer.extFirma.
	 */
	private static String extFirma = "";
	/**
	 * Application version a report must declare, from stormServer.validarVersion; empty means no
	 * check.
	 */
	private static String validarVersion = "";
	/**
	 * Size caps sent to the dispatcher, from STR_GRL_SERVIDORES; a NULL column keeps the default.
	 */
	private static long capMinXmlBytes = 0;
	/**
	 * With the minimums at 0, these maximums leave each size range open on both sides until the
	 * server row supplies a column.
	 */
	private static long capMaxXmlBytes = Long.MAX_VALUE;
	private static long capMinPlanoBytes = 0;
	private static long capMaxPlanoBytes = Long.MAX_VALUE;

	public static boolean isSavefileSystem() {
		return savefileSystem;
	}

	public static void setSavefileSystem(boolean savefileSystem) {
		Log.getLogger().info("setSavefileSystem: "+ savefileSystem);
		ConfiguracionServer.savefileSystem = savefileSystem;
	}

	public static boolean isGeneraXMLResponse() {
		return generaXMLResponse;
	}

	public static void setGeneraXMLResponse(boolean generaXMLResponse) {
		Log.getLogger().info("setGeneraXMLResponse: "+ generaXMLResponse);
		ConfiguracionServer.generaXMLResponse = generaXMLResponse;
	}

	/**
	 * Mirrors RunServer.idServer; main sets both from the idServer bean.
	 */
	public static int getIdServer() {
		return idServer;
	}

	public static void setIdServer(int idServer) {
		Log.getLogger().info("setIdServer: "+ idServer);
		ConfiguracionServer.idServer = idServer;
	}

	public static int getTotalFilas() {
		return totalFilas;
	}

	public static void setTotalFilas(int total) {
		Log.getLogger().info("totalFilas: "+ total);
		totalFilas = total;
	}

	public static int getMaximoHilos() {
		return maximoHilos;
	}

	public static void setMaximoHilos(int maximoHilos) {
		Log.getLogger().info("MaxHilos: "+ maximoHilos);
		ConfiguracionServer.maximoHilos = maximoHilos;
	}

	public static int getMaximoFilas() {
		return maximoFilas;
	}

	public static void setMaximoFilas(int maximoFilas) {
		Log.getLogger().info("MaxFilas: "+ maximoFilas);
		ConfiguracionServer.maximoFilas = maximoFilas;
	}

	public static String getUrlServicio() {
		return urlServicio;
	}

	public static void setUrlServicio(String urlServicio) {
		Log.getLogger().info("URLServicio: "+ urlServicio);
		ConfiguracionServer.urlServicio = urlServicio;
	}
	
	public static String getUrlToken() {
		return urlToken;
	}

	public static void setUrlToken(String urlToken) {
		Log.getLogger().info("URLToken: "+ urlToken);
		ConfiguracionServer.urlToken = urlToken;
	}
	
	public static String getClientId() {
		return clientId;
	}

	public static void setClientId(String clientId) {
		ConfiguracionServer.clientId = clientId;
	}

	public static String getClientSecret() {
		return clientSecret;
	}

	public static void setClientSecret(String clientSecret) {
		ConfiguracionServer.clientSecret = clientSecret;
	}

	public static String getUser() {
		return user;
	}

	public static void setUser(String user) {
		ConfiguracionServer.user = user;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		ConfiguracionServer.password = password;
	}

	public static int getBloque() {
		return bloque;
	}

	public static void setBloque(int bloque) {
		Log.getLogger().info("bloque: "+ bloque);
		ConfiguracionServer.bloque = bloque;
	}

	/**
	 * Read from stormServer.urlRadicacionForest without a fallback value, unlike urlGdocs.
	 */
	public static String getUrlRadicacionForest() {
		return urlRadicacionForest;
	}

	public static void setUrlRadicacionForest(String urlRadicacionForest) {
		Log.getLogger().info("urlRadicacion: "+ urlRadicacionForest);
		ConfiguracionServer.urlRadicacionForest = urlRadicacionForest;
	}

	public static String getUrlGdocs() {
		return urlGdocs;
	}

	/**
	 * RunServer passes the current value as the fallback, so the built-in URL stays when the
	 * property is missing.
	 */
	public static void setUrlGdocs(String urlGdocs) {
		Log.getLogger().info("urlGdocs: "+ urlGdocs);
		ConfiguracionServer.urlGdocs = urlGdocs;
	}

	public static String getExtFirma() {
		return extFirma;
	}

	public static void setExtFirma(String extFirma) {
		Log.getLogger().info("extFirma: "+ extFirma);
		ConfiguracionServer.extFirma = extFirma;
	}

	public static String getValidarVersion() {
		return validarVersion;
	}

	public static void setValidarVersion(String validarVersion) {
		Log.getLogger().info("validarVersion: "+ validarVersion);
		ConfiguracionServer.validarVersion = validarVersion;
	}

	public static long getCapMinXmlBytes() {
		return capMinXmlBytes;
	}

	/**
	 * Receives the STRMIN_XML column as a Long; only non-null columns reach these cap setters.
	 */
	public static void setCapMinXmlBytes(long capMinXmlBytes) {
		Log.getLogger().info("capMinXmlBytes: "+ capMinXmlBytes);
		ConfiguracionServer.capMinXmlBytes = capMinXmlBytes;
	}

	public static long getCapMaxXmlBytes() {
		return capMaxXmlBytes;
	}

	public static void setCapMaxXmlBytes(long capMaxXmlBytes) {
		Log.getLogger().info("capMaxXmlBytes: "+ capMaxXmlBytes);
		ConfiguracionServer.capMaxXmlBytes = capMaxXmlBytes;
	}

	public static long getCapMinPlanoBytes() {
		return capMinPlanoBytes;
	}

	/**
	 * The plano caps come from the STRMIN_CSV and STRMAX_CSV columns.
	 */
	public static void setCapMinPlanoBytes(long capMinPlanoBytes) {
		Log.getLogger().info("capMinPlanoBytes: "+ capMinPlanoBytes);
		ConfiguracionServer.capMinPlanoBytes = capMinPlanoBytes;
	}

	public static long getCapMaxPlanoBytes() {
		return capMaxPlanoBytes;
	}

	public static void setCapMaxPlanoBytes(long capMaxPlanoBytes) {
		Log.getLogger().info("capMaxPlanoBytes: "+ capMaxPlanoBytes);
		ConfiguracionServer.capMaxPlanoBytes = capMaxPlanoBytes;
	}

}
