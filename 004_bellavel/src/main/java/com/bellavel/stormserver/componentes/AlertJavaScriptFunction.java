package com.bellavel.stormserver.componentes;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;
import com.bellavel.stormserver.component.base.Contexto;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Script function named "text" that passes its single argument to the NodoSolver.
 */
public class AlertJavaScriptFunction extends BaseFunction {

	private static final long serialVersionUID = 1L;

	private Contexto contexto;

	private NodoSolver solver;

	public AlertJavaScriptFunction(Contexto acontexto, Context cx,
			NodoSolver alertaManager) {
		// With a null manager, solver stays null and every call does nothing and returns null.
		if (alertaManager != null) {
			solver = alertaManager;
		}
		contexto = acontexto;
	}

	/*
	 * Calls to JavaScript functions and method will result in invocations of
	 * this method. Subclasses should implement this method to define the
	 * function being implemented.
	 * 
	 * @ param cx The current Context for this thread
	 * 
	 * @ param scope The scope to use to resolve properties.
	 * 
	 * @ param thisObj The JavaScript this object
	 * 
	 * @ param args The array of arguments
	 */

	public Object call(Context cx, Scriptable scope, Scriptable thisObj,
			Object[] args) {
		try {
			if (solver != null) {
				// The argument is wrapped in single quotes, so text(5) solves "'5'"; calling it
				// with no argument throws ArrayIndexOutOfBoundsException.
				solver.solucionar(null, "'" + args[0] + "'");
			}
		} catch (STORMParserException e) {
			// call cannot declare checked exceptions, so the parser error is rethrown unchecked.
			throw new RuntimeException(e);

		}
		return null;
	}

	/*
	 * Should return the name of this JavaScript function. This method is used
	 * by the runtime system for error messages and to determine the property
	 * name in the global object used to invoke this function.
	 */

	public String getFunctionName() {
		return "text";
	}

	/*
	 * Should return the length of the formal arity for the function.
	 */

	public int getArity() {
		return 1;
	}

}
