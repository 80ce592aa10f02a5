/*
 * Defines a one-argument Rhino function named INCORRECTO. The function passes its argument to the
 * NodoSolver given at construction and returns null to the script.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;
import com.bellavel.stormserver.component.base.Contexto;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class IncorrectoJavaScriptFunction extends BaseFunction{
	private static final long serialVersionUID = 1L;
	private Contexto contexto;
	private NodoSolver solver ;

	public IncorrectoJavaScriptFunction(Contexto acontexto, Context cx ,  NodoSolver alertaManager ) {
		solver = alertaManager ;
		contexto = acontexto ;
	}

	public Object call(Context cx, Scriptable scope, Scriptable thisObj,
            Object[] args) {

        try {
                // The first argument is sent quoted, so INCORRECTO(abc) passes "'abc'". When no
                // solver was given, the call does nothing.
                if(solver!=null)
                solver.solucionar(null,""+"'"+args[0]+"'");
        }
        catch (STORMParserException e) {
                throw new RuntimeException(e);
        }
        return null;
 }

  public String getFunctionName(){
        return "INCORRECTO";
  }
  @Override
  public int getArity(){
        return 1;
  }

}
