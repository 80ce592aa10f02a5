package com.bellavel.stormserver.solucionadores.parametros;

import java.io.Serializable;

/**
 * Serializable holder of a column pair: columna1 is the origin column, columna2 the destination
 * column.
 */
public class CC implements Serializable{
	private int columna1;
	private int columna2;
	private static final long serialVersionUID = 1L;

	public int getColumna1() {
		return columna1;
	}

	public void setColumna1(int columna1) {
		this.columna1 = columna1;
	}

	public int getColumna2() {
		return columna2;
	}

	public void setColumna2(int columna2) {
		this.columna2 = columna2;
	}
}
