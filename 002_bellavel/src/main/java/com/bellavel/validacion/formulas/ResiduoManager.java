/*
 * Evaluates a two-operand remainder function. validarEstructura checks that there are two operands
 * and registers them in the variable map. solucionar resolves each operand, parses both as doubles
 * and returns their floating-point remainder. A parse error is reported with the formula position
 * taken from the inherited contexto.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.HashMap;

public class ResiduoManager extends ISNULLManager{
    public ResiduoManager(Contexto ctx) throws Exception{
    	super(ctx);
    	contexto = null;
    	contexto = ctx;
    }
    public boolean validarEstructura(String[] datos, HashMap mapaVars) {
        if (datos == null) {
            return false;
        }
        if (datos.length != 2) {
            return false;
        }
        // Both operands are registered as not yet resolved (false), even when they are quoted
        // literals. An entry that already exists is left untouched.
        if (!mapaVars.containsKey(datos[0])) {
            mapaVars.put(datos[0], new Boolean(false));
        }
        if (!mapaVars.containsKey(datos[1])) {
            mapaVars.put(datos[1], new Boolean(false));
        }
        return true;
    }
    public Object solucionar(Funcion funcion)throws STORMParserException{
		FuncionGenerica fg=(FuncionGenerica)funcion;
		String[] params=(String[])fg.getListaParams().get(0);
		String dividendo=params[0].replaceAll("'","");
		String divisor=params[1].replaceAll("'","");
		// A leading quote marks a literal, and every quote in it is stripped. Anything else is
		// read through getValueAt, and a null value ends the evaluation with an empty string
		// instead of a number.
		if(params[0].startsWith("'")){dividendo=params[0].replaceAll("'","");}
		else{
			Object solucion=this.getValueAt(params[0],(FuncionGenerica)funcion);
			if(solucion==null)return "";
			dividendo=solucion.toString();
			
		}
		if(params[1].startsWith("'")){divisor=params[1].replaceAll("'","");}
		else{
			Object solucion=this.getValueAt(params[1],(FuncionGenerica)funcion);
			if(solucion==null)return "";
			divisor=solucion.toString();
		}
		double dividendoInt=0,divisorInt=0;
		try
		  {
		  dividendoInt = Double.parseDouble(dividendo);
		  }
		  catch (NumberFormatException exc)
		  {
		   throw new STORMParserException("El valor "+dividendo+" no es un dividendo valido","C6E00056",new Object[]{"El valor "+dividendo+" no es un dividendo valido",contexto.getFc().getFormato(),contexto.getFc().getBloque(),contexto.getFilaFormula(),0,contexto.getFc().getStrcotifo(),contexto.getFc().getStrcodefo(),contexto.getFc().getDedefo()});
		  }
		  try
		  {
		  divisorInt = Double.parseDouble(divisor);
		  }
		  catch (NumberFormatException exc)
		  {throw new STORMParserException("El valor "+divisor+" no es un divisor valido","C6E00056",new Object[]{"El valor "+divisor+" no es un divisor valido",contexto.getFc().getFormato(),contexto.getFc().getBloque(),contexto.getFilaFormula(),0,contexto.getFc().getStrcotifo(),contexto.getFc().getStrcodefo(),contexto.getFc().getDedefo()});
		  }

		// Java's remainder keeps the sign of the dividend and works on fractions: '7','3' gives
		// 1.0, '-7','3' gives -1.0 and '7.5','2' gives 1.5. A zero divisor gives NaN, not an
		// exception.
		double residuo=dividendoInt % divisorInt;
		return new Double(residuo);
    }
}
