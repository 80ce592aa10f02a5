package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

public class LengthManager extends ISNULLManager implements SolucionadorFuncion
{

	public LengthManager(Contexto contexto) throws Exception
	{
		super(contexto);
	}
	
	/**
	 * Solucionar la funcion LENGTH
	 * 
	 * -- Definicion de la funcion
	 * 1. valor->valor
	 * 2. Parametro: Una variable de tipo String, el nombre de la variable debe comenzar con  _
	 * 
	 * -- Ejemplos
	 * LENGTH(_A210_C40: _V2) Si el valor de _V2 hubiese sido "EJEMPLO", entonces la salida seria 7 (Tipo: Double).
	 * Si el valor de _V2 hubiese sido "", entonces la salida seria 0 (Tipo: Double).
	 * 
	 */
	@Override
	public Object solucionar(Funcion f) throws STORMParserException {
		String varName;

		String[] data = (String[]) getDatos((FuncionGenerica) f);
		varName = data[0];
		Object solucion = getValueAt(varName,(FuncionGenerica) f);
		// A variable with no value counts as length 0 rather than raising an error.
		if (solucion==null)
			return new Double(0);

		// Length is taken from the value's text, so a Double 12.0 reads as "12.0" and gives 4.0.
		String strVarEval = solucion.toString();
		return new Double(strVarEval.length());
	}
}
