/*
 * Returns the length of a single quoted string literal as a Double, counting only the characters
 * between the quotes.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.ArrayList;
import java.util.HashMap;

public class StringLengthManager implements SolucionadorFuncion {
    Contexto contexto;
    public StringLengthManager(Contexto contexto) {
        this.contexto = contexto;
    }

    public Object solucionar(Funcion funcion)throws STORMParserException {
        FuncionGenerica fg = (FuncionGenerica) funcion;
        ArrayList listaParametros = fg.getListaParams();
        // The literal arrives with its quotes, so 'abc' has length 5 and yields 3.0.
        String [] datosVector = (String []) listaParametros.get(0);

        // Length of the literal without its enclosing quotes
        return new Double(datosVector[0].length()-2);
    }

    public boolean validarEstructura(String datos[], HashMap mapaVariables) {

        if ( datos == null )
            return false;

        if ( datos.length != 1 )
            return false;

        // Only the first character is checked for a quote; solucionar subtracts two characters
        // whatever the last character is.
        if ( datos[0].charAt(0) != '\'')
            return false;

        return true;
    }
}
