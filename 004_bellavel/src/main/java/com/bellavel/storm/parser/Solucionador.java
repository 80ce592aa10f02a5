package com.bellavel.storm.parser;

import com.bellavel.storm.parser.funciones.Funcion;

/**
 * Calcula el valor de una funcion (variable o llamada) de una formula STORM.
 */
public interface Solucionador {

	public Object solucionar(Funcion funcion) throws STORMParserException;
}
