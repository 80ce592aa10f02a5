/*
 * Callback that registers formula solvers in a repository for a given context.
 */
package com.bellavel.stormserver.component.base;

import com.bellavel.storm.parser.funciones.SolucionadorRepository;

public interface SolucionadoresListener {

	public void registrarSolucionadoresFormulas(SolucionadorRepository eval, Contexto contexto);
}
