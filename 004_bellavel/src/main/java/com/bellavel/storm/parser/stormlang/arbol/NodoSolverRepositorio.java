package com.bellavel.storm.parser.stormlang.arbol;

import java.util.HashMap;

/**
 * NodoSolver por tipo de sentencia. Los tipos son los codigos de tipo de formula.
 */
public class NodoSolverRepositorio {

	public static final int INDICADOR = 1;
	public static final int VALIDACION = 2;
	public static final int ASIGNACION = 3;
	public static final int ALERTA = 4;
	public static final int ASIGNACIONBD = 5;

	private HashMap<Integer, NodoSolver> solvers = new HashMap<Integer, NodoSolver>();

	public NodoSolverRepositorio() {
	}

	public void registrarSolver(int tipo, NodoSolver solver) {
		solvers.put(tipo, solver);
	}

	public NodoSolver recuperarSolver(int tipo) {
		return solvers.get(tipo);
	}
}
