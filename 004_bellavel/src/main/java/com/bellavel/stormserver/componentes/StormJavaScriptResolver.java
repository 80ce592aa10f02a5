/*
 * Lets JavaScript call a Storm function through the Rhino runtime. Each call builds a fresh
 * FuncionGenericaScript for functionName and turns the script arguments into strings. It attaches
 * the context's repository and that repository's per-type solver when they exist. It then returns
 * whatever the stored Solucionador produces.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.ArrayList;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Funcion JavaScript que delega la llamada en un Solucionador de Storm.
 */
public class StormJavaScriptResolver extends BaseFunction
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * contexto may be null; then the call passes only the argument strings and registers no
	 * per-type solver.
	 */
	private String functionName;
	private Solucionador solver;
	private Contexto contexto;
	
	public StormJavaScriptResolver(String functionName, Solucionador solver, Contexto contexto)
	{
		this.functionName = functionName;
		this.solver = solver;
		this.contexto = contexto;
	}
	
	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		try {
			// A new function object is built on every call, so calls never share parameter lists
			// or registered solvers.
			FuncionGenerica fg = new FuncionGenericaScript(functionName);
			FuncionGenericaScript fgs = (FuncionGenericaScript)fg;
			fgs.setContext(contexto);
			
			ArrayList listaParams = new ArrayList();
			String [] argStrings = new String[args.length];
			for (int i=0; i<args.length; i++)
			{
				// Strings are wrapped in single quotes, so abc becomes 'abc'. FuncionGenerica
				// arguments are replaced by their variable name. Anything else uses toString, so a
				// Rhino number 3 arrives as the Double text 3.0.
				if (args[i] instanceof String)
					argStrings[i] = "'" + args[i].toString() + "'";
				else if (args[i] instanceof FuncionGenerica)
					argStrings[i] = ((FuncionGenerica)args[i]).getNomVar();
				else
					argStrings[i] = args[i].toString();
			}
			// The argument array is always element 0 of listaParams; the repository, when present,
			// is element 1.
			listaParams.add(argStrings);
			if (contexto != null && contexto.getRepositorio() != null)
			{
				listaParams.add(contexto.getRepositorio());
				fg.registrarSolucionador(contexto.getRepositorio().getSolucionador(fg.getTipo()));
			}
			fg.setListaParams(listaParams);
			
			Object o = solver.solucionar(fg);
			
			ArrayList ar = new ArrayList(); 
			for (String s : argStrings) ar.add(s);
			return o;
		} catch (STORMParserException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reports one declared parameter whatever the actual argument count; Rhino exposes this as the
	 * function's length.
	 */
	@Override
	public int getArity()
	{
		return 1;
	}

}
