/*
 * Serializable holder for a log message made of an error code, a text and a numeric error type,
 * all set in the constructor and changeable through setters.
 */
package com.bellavel.validacion.util;

import java.io.Serializable;

public class MensajesLogs implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String codError;
	private String mensaje;
	private int tipoError;		
	
	public MensajesLogs(String acodError, String amensaje, int atipoError) {
		super();
		this.codError = acodError;
		this.mensaje = amensaje;
		this.tipoError = atipoError;
	}
	
	public String getCodError() {
		return codError;
	}
	public void setCodError(String acodError) {
		this.codError = acodError;
	}
	public String getMensaje() {
		return mensaje;
	}
	public void setMensaje(String amensaje) {
		this.mensaje = amensaje;
	}
	public int getTipoError() {
		return tipoError;
	}
	public void setTipoError(int atipoError) {
		this.tipoError = atipoError;
	}
	

}
