package com.bellavel.storm.parser.funciones;

/**
 * Busqueda BS con la columna buscada.
 */
public class BS extends Busqueda {

	private static final long serialVersionUID = 1L;

	private int clm;

	public BS() {
		super("BS");
	}

	public int getClm() {
		return clm;
	}

	public void setClm(int clm) {
		this.clm = clm;
	}
}
