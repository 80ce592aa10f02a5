package com.bellavel.stormserver.solucionadores.parametros;

import java.io.Serializable;

/**
 * Serializable holder of a destination column.
 */
public class C implements Serializable{
	private int columna;
	private static final long serialVersionUID = 1L;

	public int getColumna() {
		return columna;
	}

	public void setColumna(int columna) {
		this.columna = columna;
	}
}
