package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.stormlang.STORMLang;

/**
 * INCORRECTO entrega "1" al solver de VALIDACION y CORRECTO entrega "0".
 */
public class NodoValidacion extends NodoSTORM {

	private boolean incorrecto;

	public NodoValidacion(boolean incorrecto) {
		this.incorrecto = incorrecto;
	}

	public boolean isIncorrecto() {
		return incorrecto;
	}

	@Override
	public Object solucionar(STORMLang parser) throws STORMParserException {
		String valor = incorrecto ? "1" : "0";
		entregar(parser, NodoSolverRepositorio.VALIDACION, null, valor);
		return valor;
	}
}
