package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Solucionar la expresiones regulares en forma STORM
 * 
 * -- Definicion de la funcion
 * 1. valor (false, true)
 * 2. Parametro: Debe ser un string
 * 
 * -- Ejemplos
 * REG_EXP (_DE200_C180: _V5, '.....'), Si la expresion regular de _V5 hace "match", entonces retorna true, de lo contrario 
 * retorna false
 * 
 */
public class RegExpManager  extends ISNULLManager implements SolucionadorFuncion
{

	public RegExpManager(Contexto contexto) throws Exception
	{
		super(contexto);
		
	}
	

	/**
	 * Validar el contenido de la funcion encontrada en los datos.
	 * 
	 * Aca va el valor de las condiciones que se analizaran con respecto a la definicion de 
	 * la funcion.
	 * 
	 * Si no se cumple con la validacion debe retornar false y el parser va a lanzar una excepcion.
	 */
	public boolean validarEstructura(String[] datos,HashMap mapaVars)
	{
		Matcher					m;
		
		if(datos==null)
		{
			return false;
		}
		
		if(datos.length!=2)
		{
			return false;
		}
		
		// The first parameter must match the variables pattern, and the second must be wrapped in
		// single quotes.
		m = variables.matcher(datos[0]);
		if (!m.find())
		{
			return false;
		}
		
		if(!datos[1].startsWith("'"))
		{
			return false;
		}
		
		if(!datos[1].endsWith("'"))
		{
			return false;
		}
				
		
		// Only the variable is registered, with false, and an existing entry keeps its value.
		if(!mapaVars.containsKey(datos[0]))
			mapaVars.put(datos[0], new Boolean(false));
		
		return true;
	}
	
	
	
	public Object solucionar(Funcion funcion) throws STORMParserException
	{
		String			varName;
		String			regExp;

		String[] data = (String[]) getDatos((FuncionGenerica) funcion);
		varName = data[0];
		// Every single quote is stripped, so the pattern itself can never contain a quote
		// character.
		regExp  = data[1].replaceAll("'", "");
		
		// Obtener el valor de la variable a ser evaluada
		Object solucionVarEval = getValueAt(varName,(FuncionGenerica) funcion); 
		
		// A variable with no value is treated as a non-match.
		if (solucionVarEval==null)
		{
			return new Boolean(false);
		}
		
		String strVarEval = solucionVarEval.toString();
		
		// Ahora verificar que se cumpla o no la expresion regular y retornar el resultado
		boolean solucion;
		// Pattern.matches needs the whole text to match: "abc" against "b" is false, and against
		// ".*b.*" it is true. The pattern is compiled again on each call.
		try
		{
			// Patrones
			solucion = Pattern.matches(regExp, strVarEval);
		}
		catch (PatternSyntaxException exc)
		{
			// An invalid expression becomes a STORMParserException that carries the expression
			// text.
			throw new STORMParserException("Esta expresion regular no es valida - Expr: " + regExp, null);
		}
		
		return new Boolean(solucion);
	}
}
