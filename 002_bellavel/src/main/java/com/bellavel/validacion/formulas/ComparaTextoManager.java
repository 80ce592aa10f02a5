/*
 * Decides whether a variable's text matches a regular expression given as a quoted literal.
 * validarEstructura accepts two arguments, a variable first and a single-quoted literal second,
 * and registers the variable in mapaVars. solucionar resolves the variable and matches its text
 * with Coincidencia, whose case sensitivity comes from the constructor.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.util.Coincidencia;

import java.util.HashMap;
import java.util.regex.Matcher;

/**
 * Devuelve verdadero o falso dependiendo si el texto coincide con la ER 
 * FN(primera_celda, 'ER')
 * primera_celda: celda que contiene el valor a evaluar
 * segundo parametro: literal entre comillas simples con la ER para comparar
 */
public class ComparaTextoManager extends ISNULLManager implements SolucionadorFuncion
{

    private boolean sensible;

    public ComparaTextoManager(Contexto ctx) throws Exception
    {
        // Without the flag the match is case sensitive.
        this(ctx, true);
    }

    public ComparaTextoManager(Contexto ctx, boolean sensible) throws Exception
    {
        super(ctx);
        this.sensible = sensible;
    }
    
  public boolean validarEstructura(String datos[], HashMap mapaVars)
    {
        if(datos == null)
            return false;
        if(datos.length != 2)
        {
            return false;
        } else
        {
            Matcher m = variables.matcher(datos[0]);
            if(!m.find())
                return false;
            if(!datos[1].startsWith("'"))
                return false;
            if(!datos[1].endsWith("'"))
                return false;
            if(!mapaVars.containsKey(datos[0]))
                mapaVars.put(datos[0], new Boolean(false));
            return true;
        }
    }

    public Object solucionar(Funcion funcion)
        throws STORMParserException
    {
        String data[] = getDatos((FuncionGenerica)funcion);
        String varName = data[0];
        // Every single quote is removed, not only the enclosing pair, so the expression cannot
        // contain a literal quote.
        String regExp = data[1].replaceAll("'", "");
        Object solucionVarEval = getValueAt(varName, (FuncionGenerica)funcion); //Valor a evaluar
        // An unresolved variable gives false rather than an error.
        if(solucionVarEval == null)
            return new Boolean(false);
        String strVarEval = solucionVarEval.toString();
        Coincidencia c = new Coincidencia(regExp, sensible);
        return new Boolean(c.buscarCoincidencia(strVarEval));
    }
}
