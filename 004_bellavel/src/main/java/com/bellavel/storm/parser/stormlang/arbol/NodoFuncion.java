package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.STORMLang;

/**
 * Llamada NOMBRE(argumentos): la FuncionGenerica lleva el texto de los argumentos y el
 * repositorio, y el solucionador de la funcion; se soluciona en cada evaluacion.
 */
public class NodoFuncion extends NodoSTORM {

	private FuncionGenerica funcion;

	public NodoFuncion(FuncionGenerica funcion) {
		this.funcion = funcion;
	}

	@Override
	public Object solucionar(STORMLang parser) throws STORMParserException {
		return funcion.getSolver().solucionar(funcion);
	}
}
