/*
 * Tests a variable's value against a quoted regular expression. validarEstructura demands exactly
 * two parameters, an identifier and a quoted pattern, and registers the identifier. solucionar
 * fetches the variable's value, strips the quotes from the pattern and returns whether the whole
 * value matches.
 */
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

public class RegExpManager extends ISNULLManager implements SolucionadorFuncion {

    public RegExpManager(Contexto contexto) {
        super(contexto);
    }

    public boolean validarEstructura(String[] datos, HashMap mapaVars) {

        if (datos == null)
            return false;

        if (datos.length != 2)
            return false;


        // The variables pattern is anchored at both ends, so find succeeds only when the entire
        // first parameter is an identifier.
        Matcher m = variables.matcher(datos[0]);

        if (m.find() == false)     {
            return false;
        }

        if (!datos[1].startsWith("'"))
            return false;

        if (!datos[1].endsWith("'"))
            return false;

        if (!mapaVars.containsKey(datos[0]))
            mapaVars.put(datos[0], new Boolean(false));

        return true;
    }

    public Object solucionar(Funcion funcion) throws STORMParserException {

        String[] data = getDatos((FuncionGenerica) funcion);
        String varName = data[0];
        // Every quote is removed, including any inside the pattern, not just the enclosing pair.
        String regExp = data[1].replaceAll("'","");
        boolean solucion=false;
        String strVarEval="";

        Object solucionVarEval = getValueAt(varName, (FuncionGenerica) funcion);

        // A variable without a value counts as no match.
        if (solucionVarEval == null)
            return new Boolean(false);

        strVarEval = solucionVarEval.toString();

        try {
            // Pattern.matches requires the entire text to match, so [0-9]+ accepts "123" but not
            // "12a".
            solucion = Pattern.matches(regExp, strVarEval);
        } catch (PatternSyntaxException exc) {
            throw new STORMParserException("Esta expresion regular no es valida - Expr: " + regExp, null);
        }

        return new Boolean(solucion);
    }
}
