package com.bellavel.storm.parser.funciones;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;

import java.io.Serializable;

/**
 * Funcion de una formula: un tipo (nombre de la funcion) y el solucionador que la calcula. La
 * solucion queda en cache hasta borrarCache, que se llama antes de cada fila.
 */
public abstract class Funcion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tipo;

	private transient Solucionador solver;

	private transient Object solucion;

	private transient boolean solucionada = false;

	public Funcion(String tipo) {
		this.tipo = tipo;
	}

	public String getTipo() {
		return tipo;
	}

	public void registrarSolucionador(Solucionador solver) {
		this.solver = solver;
	}

	public Solucionador getSolver() {
		return solver;
	}

	public Object obtenerSolucion() throws STORMParserException {
		if (!solucionada) {
			if (solver == null) {
				throw new STORMParserException("No se ha definido Solucionador para: " + tipo, "CPE005");
			}
			solucion = solver.solucionar(this);
			solucionada = true;
		}
		return solucion;
	}

	public void borrarCache() {
		solucion = null;
		solucionada = false;
	}
}
