package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.STORMLang;

/**
 * Variable de la formula. Su valor es la solucion de la funcion que tiene en el mapa de
 * variables del parser (en cache por fila); la funcion sin solucionador toma el del repositorio
 * segun su tipo.
 */
public class NodoVariable extends NodoSTORM {

	private String nombre;

	public NodoVariable(String nombre) {
		this.nombre = nombre;
	}

	public String getNombre() {
		return nombre;
	}

	@Override
	public Object solucionar(STORMLang parser) throws STORMParserException {
		Object definicion = parser.getMapaVariables().get(nombre);
		if (definicion instanceof Funcion) {
			Funcion f = recuperarFuncion(parser, nombre);
			return f.obtenerSolucion();
		}
		// Tras la compilacion el mapa tiene Boolean para las variables sin definicion
		if (definicion == null || definicion instanceof Boolean) {
			throw new STORMParserException("Variable no definida: " + nombre, "CPE002");
		}
		return definicion;
	}

	/**
	 * La funcion de la variable, con su solucionador registrado.
	 */
	static Funcion recuperarFuncion(STORMLang parser, String nombre) throws STORMParserException {
		Object definicion = parser.getMapaVariables().get(nombre);
		if (!(definicion instanceof Funcion)) {
			throw new STORMParserException("Variable no definida: " + nombre, "CPE002");
		}
		Funcion f = (Funcion) definicion;
		SolucionadorRepository repositorio = parser.getRepositorio();
		if (f.getSolver() == null && repositorio != null) {
			Solucionador solver = repositorio.getSolucionador(f.getTipo());
			if (solver != null) {
				f.registrarSolucionador(solver);
			}
		}
		return f;
	}
}
