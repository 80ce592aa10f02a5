/*
 * Returns the character count of a single quoted string literal as a Double.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.HashMap;

public class StringLengthManager implements SolucionadorFuncion{
	Contexto contexto;
	public StringLengthManager(Contexto acontexto){
		contexto=acontexto;
	}
	public Object solucionar(Funcion funcion)throws STORMParserException{
		FuncionGenerica fg=(FuncionGenerica)funcion;
		String[] args=(String[])fg.getListaParams().get(0);
		
		// The two characters subtracted are the surrounding quotes, so 'abc' yields 3.0.
		// validarEstructura checks only the opening quote, so the closing one is assumed to be
		// there.
		return new Double(args[0].length()-2);
	}
	public boolean validarEstructura(String[] datos, HashMap mapaVariables){
		if(datos==null)return false;
		if(datos.length!=1)return false;
		if(datos[0].charAt(0)!='\'')return false;
		
		return true;
	}
    
}
