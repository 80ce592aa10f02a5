package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.stormlang.STORMLang;

/**
 * Numero (Double), texto o VERDADERO/FALSO.
 */
public class NodoLiteral extends NodoSTORM {

	private Object valor;

	public NodoLiteral(Object valor) {
		this.valor = valor;
	}

	@Override
	public Object solucionar(STORMLang parser) {
		return valor;
	}
}
