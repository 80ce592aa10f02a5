/*
 * Mutable holder for one pending transaction returned by STORMWsClient.recuperarPendientes, which
 * fills each field from the text of the response tag with the same name. Every value is kept as a
 * raw string; dates, times and numbers are not parsed.
 */
package com.bellavel.stormserver.dispatcher.client;

/**
 * Representa el objeto de tipo CodigoTXS que se obtiene al llamar un servicio recuperarPendientes
 * <p>
 * Maneja las entradas strnitso,strcotiin,strfecbal,strfecrec,strhorrec,strsecuencia.
 */
public class CodigoTXS {

	private String strnitso;
	private String strcotiin;
	private String strfecbal;
	private String strfecrec;
	private String strhorrec;
	/**
	 * Arrives in a tag typed as an integer in the response but is stored here as text.
	 */
	private String strsecuencia;
	
	public String getStrnitso() {
		return strnitso;
	}
	public void setStrnitso(String strnitso) {
		this.strnitso = strnitso;
	}
	public String getStrcotiin() {
		return strcotiin;
	}
	public void setStrcotiin(String strcotiin) {
		this.strcotiin = strcotiin;
	}
	public String getStrfecbal() {
		return strfecbal;
	}
	public void setStrfecbal(String strfecbal) {
		this.strfecbal = strfecbal;
	}
	public String getStrfecrec() {
		return strfecrec;
	}
	public void setStrfecrec(String strfecrec) {
		this.strfecrec = strfecrec;
	}
	public String getStrhorrec() {
		return strhorrec;
	}
	public void setStrhorrec(String strhorrec) {
		this.strhorrec = strhorrec;
	}
	public String getStrsecuencia() {
		return strsecuencia;
	}
	public void setStrsecuencia(String strsecuencia) {
		this.strsecuencia = strsecuencia;
	}
	
	
}
