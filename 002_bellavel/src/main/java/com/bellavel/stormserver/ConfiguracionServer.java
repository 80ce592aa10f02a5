package com.bellavel.stormserver;

import com.bellavel.storm.common.util.Log;

/**
 * Process-wide settings kept in static fields and filled by RunServer.main from database
 * properties. Reads before that see the defaults below.
 */
public class ConfiguracionServer {

	private static boolean savefileSystem = false;
	private static boolean generaXMLResponse = false;
	private static int idServer = 0;
	/**
	 * Default used until stormAdmin.FilaTotal is loaded.
	 */
	private static int totalFilas = 999999;
	private static int maximoHilos = 0;
	private static int maximoFilas = 0;

	private static String urlServicio = "";
	
	private static String urlToken = "";
	private static String clientId = "";
	private static String clientSecret = "";
	private static String user = "";
	private static String password = "";
	/**
	 * Stays 0 until main loads stormServer.bloqueBatch, passing "13" as its default.
	 */
	private static int bloque = 0;
	private static String urlRadicacionForest = "";

	public static boolean isSavefileSystem() {
		return savefileSystem;
	}

	/**
	 * main sets this true only when stormWeb.saveFileSystem is exactly "1".
	 */
	public static void setSavefileSystem(boolean savefileSystem) {
		Log.getLogger().info("setSavefileSystem: "+ savefileSystem);
		ConfiguracionServer.savefileSystem = savefileSystem;
	}

	public static boolean isGeneraXMLResponse() {
		return generaXMLResponse;
	}

	/**
	 * main sets this true only when stormWeb.certificadoPDF is exactly "1".
	 */
	public static void setGeneraXMLResponse(boolean generaXMLResponse) {
		Log.getLogger().info("setGeneraXMLResponse: "+ generaXMLResponse);
		ConfiguracionServer.generaXMLResponse = generaXMLResponse;
	}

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

	/**
	 * Unlike the other setters, the four credential setters do not log their value, which keeps
	 * these values out of the log.
	 */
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

	public static String getUrlRadicacionForest() {
		return urlRadicacionForest;
	}

	public static void setUrlRadicacionForest(String urlRadicacionForest) {
		Log.getLogger().info("urlRadicacion: "+ urlRadicacionForest);
		ConfiguracionServer.urlRadicacionForest = urlRadicacionForest;
	}

}
