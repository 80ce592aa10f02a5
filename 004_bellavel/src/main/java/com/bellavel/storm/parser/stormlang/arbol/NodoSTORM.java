package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.STORMLang;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodo del arbol de una formula STORM. solucionar lo calcula para la fila actual con las
 * variables y solucionadores del parser.
 */
public abstract class NodoSTORM {

	protected List<NodoSTORM> hijos = new ArrayList<NodoSTORM>();

	public List<NodoSTORM> getHijos() {
		return hijos;
	}

	public abstract Object solucionar(STORMLang parser) throws STORMParserException;

	/**
	 * Entrega el resultado al NodoSolver del tipo; si no hay uno registrado no hace nada.
	 */
	protected void entregar(STORMLang parser, int tipo, Funcion f, Object valor) throws STORMParserException {
		NodoSolverRepositorio nodos = parser.getRepositorioNodos();
		NodoSolver solver = (nodos == null) ? null : nodos.recuperarSolver(tipo);
		if (solver != null) {
			solver.solucionar(f, valor);
		}
	}
}
