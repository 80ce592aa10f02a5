package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;

/**
 * Recibe el resultado de una sentencia de la formula: el valor de un indicador, la marca de una
 * validacion, el texto de una alerta o el valor asignado a una variable (f es null salvo en
 * las asignaciones).
 */
public interface NodoSolver {

	public void solucionar(Funcion f, Object valor) throws STORMParserException;
}
