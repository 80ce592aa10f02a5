package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.HashMap;

/**
 * Returns the row the formula is evaluated on as a Double when variable rows are enabled, and -1.0
 * otherwise. The function takes no arguments.
 */
public class FilaManager implements SolucionadorFuncion{

	Contexto contexto;
	
	public FilaManager(Contexto acontexto){
		this.contexto=acontexto;
	}

	@Override
	public Object solucionar(Funcion function) throws STORMParserException {		
		if (!contexto.getFc().isAplvar()) {
			return new Double(-1);
		}else{
			return new Double(contexto.getFilaFormula());
		}
	}

	public boolean validarEstructura(String[] datos, HashMap mapaVariables) {

		// Any argument makes the call invalid; null and an empty array both pass.
		if (datos==null) {
			return true;
		} else if(datos.length==0) {
			return true;
		} else {
			return false;
		} 
	}


}
