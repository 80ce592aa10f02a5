/*
 * Raises a base to an exponent. Each of the two parameters is either a quoted literal or a
 * variable name resolved through getValueAt. Both strings are then parsed as doubles and combined
 * with Math.pow, so 2 and 10 give 1024.0, and 4 and 0.5 give 2.0.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.HashMap;

public class PotenciaManager extends ISNULLManager
{
	public PotenciaManager(Contexto contexto) throws Exception
	{
		super(contexto);
		this.contexto=null;
		this.contexto=contexto;
	}
	
	/**
	 * Requires exactly two parameters and adds each one to mapaVars with the value false when it
	 * is not already a key, quoted literals included.
	 */
	public boolean validarEstructura(String[] datos,HashMap mapaVars)
	{
		if(datos==null)
		{
			return false;
		}
		if(datos.length!=2)
		{
			return false;
		}
		if(!mapaVars.containsKey(datos[0]))
			mapaVars.put(datos[0], new Boolean(false));
		if(!mapaVars.containsKey(datos[1]))
			mapaVars.put(datos[1], new Boolean(false));
		return true;
	}
	
	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException
	{
		FuncionGenerica fg = (FuncionGenerica) funcion;
		String params[] = (String[]) fg.getListaParams().get(0);
		String base = params[0].replaceAll("'", "");
		String exponente  = params[1].replaceAll("'", "");
		
		
		if(params[0].startsWith("'"))
		{
			base=params[0].replaceAll("'", "");
		} 
		else
		{
			Object solucion = getValueAt(params[0],(FuncionGenerica)funcion);
			// An unset variable makes the whole call return an empty string instead of a number,
			// before any parsing happens.
			if(solucion==null)
			{
				return "";
			}
			base=solucion.toString();
		}
		

		if(params[1].startsWith("'"))
		{
			exponente=params[1].replaceAll("'", "");
		} 
		else
		{
			Object solucion = getValueAt(params[1],(FuncionGenerica)funcion);
			if(solucion==null)
			{
				return "";
			}
			exponente=solucion.toString();
		}

		double baseInt = 0;
		double expInt = 0;
		
		// Text that is not a number, such as a resolved value abc, raises STORMParserException
		// C6E00056 carrying the formula's format, block and row.
		try
		{
			baseInt=Double.parseDouble(base);
		}
		catch ( java.lang.NumberFormatException exc )
		{
			throw new STORMParserException ("El valor "+base+" no es una base valida", "C6E00056", new Object[] { "El valor "+base+" no es una base valida" ,this.contexto.getFc().getFormato(),this.contexto.getFc().getBloque(),new Integer(this.contexto.getFilaFormula()),new Integer(0),new Integer(this.contexto.getFc().getStrcotifo()),new Integer(this.contexto.getFc().getStrcodefo()),this.contexto.getFc().getDedefo()});
		}
		
		try
		{
			expInt=Double.parseDouble(exponente);
		}
		catch ( java.lang.NumberFormatException exc )
		{
			throw new STORMParserException ("El valor "+exponente+" no es un exponente valido", "C6E00056", new Object[] { "El valor "+exponente+" no es un exponente valido" ,this.contexto.getFc().getFormato(),this.contexto.getFc().getBloque(),new Integer(this.contexto.getFilaFormula()),new Integer(0),new Integer(this.contexto.getFc().getStrcotifo()),new Integer(this.contexto.getFc().getStrcodefo()),this.contexto.getFc().getDedefo()});
		}
		
		// Math.pow follows IEEE rules: a negative base with a fractional exponent gives NaN, and 0
		// raised to a negative power gives Infinity, both returned as Doubles.
		double power = Math.pow( baseInt, expInt );
		
		return new Double(power);
		
	}
	
}
