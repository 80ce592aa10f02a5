package com.bellavel.storm.parser.stormlang.solvers;

import com.bellavel.storm.parser.Solucionador;

import java.util.HashMap;

/**
 * Solucionador de una funcion llamada en el texto de la formula. validarEstructura revisa, al
 * compilar, el texto de los argumentos (null si no hay) y puede registrar variables en el mapa.
 */
public interface SolucionadorFuncion extends Solucionador {

	public boolean validarEstructura(String[] datos, HashMap mapaVariables);
}
