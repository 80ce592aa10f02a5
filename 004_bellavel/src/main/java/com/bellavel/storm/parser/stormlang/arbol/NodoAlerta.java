package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.stormlang.STORMLang;

/**
 * ALERTA texto: entrega el texto entre comillas sencillas al solver de ALERTA.
 */
public class NodoAlerta extends NodoSTORM {

	public NodoAlerta(NodoSTORM mensaje) {
		hijos.add(mensaje);
	}

	@Override
	public Object solucionar(STORMLang parser) throws STORMParserException {
		String valor = "'" + hijos.get(0).solucionar(parser) + "'";
		entregar(parser, NodoSolverRepositorio.ALERTA, null, valor);
		return valor;
	}
}
