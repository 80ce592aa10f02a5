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
 * Devuelve verdadero o falso dependiendo si la ER coincide con el texto el texto 
 * FN(primera_celda, segunda celda)
 * primera_celda: contiene el texto en el cual verificar si esta la ER
 * segunda_celda: contiene la ER para verificar segunda_celda esta en el texto
 * de primera_celda
 */
public class ContieneTextoManager extends ISNULLManager implements SolucionadorFuncion
{

    private boolean sensible;

    public ContieneTextoManager(Contexto ctx) throws Exception
    {
        // Defaults to false, unlike ComparaTextoManager, which defaults to true.
        this(ctx, false);
    }

    public ContieneTextoManager(Contexto ctx, boolean sensible) throws Exception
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
    
     public Object solucionar(Funcion funcion) throws STORMParserException
    {
        String data[] = getDatos((FuncionGenerica)funcion);
        String varName = data[0];
        // All single quotes are removed from the expression.
        String regExp = data[1].replaceAll("'", "");
        Object solucionVarEval = getValueAt(varName, (FuncionGenerica)funcion);
        // A null variable gives false rather than an error.
        if(solucionVarEval == null)
            return new Boolean(false);
        String strVarEval = solucionVarEval.toString();
        // The text goes to the constructor and the expression is searched inside it.
        Coincidencia c = new Coincidencia(strVarEval, sensible);
        return new Boolean(c.contieneCoincidencia(regExp));
    }
}
