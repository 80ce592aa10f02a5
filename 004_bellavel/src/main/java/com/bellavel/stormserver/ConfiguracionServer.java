package com.bellavel.stormserver;

import com.bellavel.storm.common.util.Log;

/**
 * Process-wide settings held in static fields and shared by every queue. Each setter logs the new
 * value before storing it. Until startup sets them, files are not saved, no XML response is
 * generated and the server id is 0.
 */
public class ConfiguracionServer {
	/** determina si se deben guardar los archivos en el sistema de archivos
	 * true guarda, false no guarda
	 * */
	private static boolean savefileSystem = false;
	
	/** determina si se debe generar el xml de respuesta
	 * false no, true si
	 * */
	private static boolean generaXMLResponse = false;

	/** determina el servidor que esta corriendo
	 * */
	private static int idServer = 0;

	/**
	 * @return the savefileSystem
	 */
	public static boolean isSavefileSystem() {
		return savefileSystem;
	}

	/**
	 * @param savefileSystem the savefileSystem to set
	 */
	public static void setSavefileSystem(boolean savefileSystem) {
		Log.getLogger().info("setSavefileSystem: "+savefileSystem);
		ConfiguracionServer.savefileSystem = savefileSystem;
	}

	/**
	 * @return the generaXMLResponse
	 */
	public static boolean isGeneraXMLResponse() {
		return generaXMLResponse;
	}

	/**
	 * @param generaXMLResponse the generaXMLResponse to set
	 */
	public static void setGeneraXMLResponse(boolean generaXMLResponse) {
		Log.getLogger().info("setGeneraXMLResponse: "+generaXMLResponse);
		ConfiguracionServer.generaXMLResponse = generaXMLResponse;
	}

	/**
	 * @return the idServer
	 */
	public static int getIdServer() {
		return idServer;
	}

	/**
	 * @param idServer the idServer to set
	 */
	public static void setIdServer(int idServer) {
		Log.getLogger().info("setIdServer: "+idServer);
		ConfiguracionServer.idServer = idServer;
	}

	
	
}
