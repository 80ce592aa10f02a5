package com.bellavel.storm.parser.funciones;

import com.bellavel.storm.parser.Solucionador;

import java.util.HashMap;

/**
 * Solucionadores por nombre de funcion. El mismo mapa guarda otros datos del parser, como la
 * lista "#left" de variables asignadas.
 */
public class SolucionadorRepository {

	private HashMap warehouse = new HashMap();

	public SolucionadorRepository() {
	}

	public void registrarSolucionador(String nombre, Solucionador solver) {
		warehouse.put(nombre, solver);
	}

	public Solucionador getSolucionador(String nombre) {
		Object solver = warehouse.get(nombre);
		if (solver instanceof Solucionador) {
			return (Solucionador) solver;
		}
		return null;
	}

	public HashMap getWarehouse() {
		return warehouse;
	}
}
