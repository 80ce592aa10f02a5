package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.stormlang.STORMLang;

/**
 * Lista de sentencias; devuelve el valor de la ultima.
 */
public class NodoBloque extends NodoSTORM {

	public void agregar(NodoSTORM sentencia) {
		hijos.add(sentencia);
	}

	@Override
	public Object solucionar(STORMLang parser) throws STORMParserException {
		Object ultimo = null;
		for (NodoSTORM sentencia : hijos) {
			ultimo = sentencia.solucionar(parser);
		}
		return ultimo;
	}
}
