package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.stormserver.component.base.Contexto;

/**
 * A fallback solver that always fails. It prints the function type to standard error, then throws
 * error CPE005 with the function type and the form's strcotifo and strcodefo as arguments.
 */
public class FC_Default implements Solucionador {

	private Contexto contexto;

	public FC_Default(Contexto contexto) {
		this.contexto = contexto;
	}

	@Override
	public Object solucionar(Funcion function) throws STORMParserException {
		System.err.println("Falta solucionador ... :" + function.getTipo());
		throw new STORMParserException(
				"No se ha definido para pedro perez Solucionador para: " + function.getTipo(),
				"CPE005",new String[]{function.getTipo(),""+contexto.getFc().getStrcotifo(),""+contexto.getFc().getStrcodefo()});
	}

	public Contexto getContexto() {
		return contexto;
	}

	public void setContexto(Contexto contexto) {
		this.contexto = contexto;
	}
}
