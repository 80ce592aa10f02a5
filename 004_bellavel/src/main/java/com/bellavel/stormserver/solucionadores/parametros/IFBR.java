/*
 * Carries a report, format, block and row number together as one serializable value; unlike IFB it
 * adds the row, which stays mutable after the other fields are set.
 */
package com.bellavel.stormserver.solucionadores.parametros;

import java.io.Serializable;

public class IFBR implements Serializable{
	private int informe;
	private int formato;
	private int bloque;
	private int renglon;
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

	public int getRenglon() {
		return renglon;
	}

	public void setRenglon(int renglon) {
		this.renglon = renglon;
	}

	public String toString()
	{
		// Example: informe 3, formato 120, bloque 2, renglon 7 prints "(I3,F120,B2,R7)".
		return "(I"+informe+",F"+formato+",B"+bloque+",R"+renglon+")";
	}	
}
