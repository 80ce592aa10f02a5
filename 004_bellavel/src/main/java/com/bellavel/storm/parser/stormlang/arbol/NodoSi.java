package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.stormlang.STORMLang;

/**
 * SI condicion ENTONCES sentencias [SINO sentencias] FIN_SI.
 */
public class NodoSi extends NodoSTORM {

	private NodoSTORM condicion;
	private NodoSTORM entonces;
	private NodoSTORM sino;

	public NodoSi(NodoSTORM condicion, NodoSTORM entonces, NodoSTORM sino) {
		this.condicion = condicion;
		this.entonces = entonces;
		this.sino = sino;
		hijos.add(condicion);
		hijos.add(entonces);
		if (sino != null) {
			hijos.add(sino);
		}
	}

	@Override
	public Object solucionar(STORMLang parser) throws STORMParserException {
		if (NodoOperador.esVerdadero(condicion.solucionar(parser))) {
			return entonces.solucionar(parser);
		} else if (sino != null) {
			return sino.solucionar(parser);
		}
		return null;
	}
}
