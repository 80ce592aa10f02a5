package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.stormlang.STORMLang;

/**
 * Expresion sola como sentencia: su valor es el del indicador.
 */
public class NodoIndicador extends NodoSTORM {

	public NodoIndicador(NodoSTORM expresion) {
		hijos.add(expresion);
	}

	@Override
	public Object solucionar(STORMLang parser) throws STORMParserException {
		Object valor = hijos.get(0).solucionar(parser);
		entregar(parser, NodoSolverRepositorio.INDICADOR, null, valor);
		return valor;
	}
}
