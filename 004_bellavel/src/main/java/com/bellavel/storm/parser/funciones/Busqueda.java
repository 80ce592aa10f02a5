package com.bellavel.storm.parser.funciones;

/**
 * Funcion de busqueda; sus parametros son VR.
 */
public class Busqueda extends FuncionGenerica {

	private static final long serialVersionUID = 1L;

	public Busqueda(String tipo) {
		super(tipo);
	}
}
