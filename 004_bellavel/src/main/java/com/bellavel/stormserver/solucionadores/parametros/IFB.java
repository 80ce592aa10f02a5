/*
 * Carries a report, format and block number together as one serializable value with getters and
 * setters; fields left unset read as 0.
 */
package com.bellavel.stormserver.solucionadores.parametros;

import java.io.Serializable;

public class IFB implements Serializable{
	private int informe;
	private int formato;
	private int bloque;
	private static final long serialVersionUID = 1L;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public int getBloque() {
		return bloque;
	}

	public void setBloque(int bloque) {
		this.bloque = bloque;
	}

	public int getFormato() {
		return formato;
	}

	public void setFormato(int formato) {
		this.formato = formato;
	}

	public int getInforme() {
		return informe;
	}

	public void setInforme(int informe) {
		this.informe = informe;
	}

	public String toString()
	{
		// Example: informe 3, formato 120, bloque 2 prints as "(I3,F120,B2)".
		return "(I"+informe+",F"+formato+",B"+bloque+")";
	}	
}
