/*
 * Formula function that takes no arguments and returns contexto.getNit() from the execution
 * context.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.HashMap;

public class NITManager implements SolucionadorFuncion {
    Contexto contexto;
    public NITManager(Contexto contexto) {
        this.contexto = contexto;
    }

    public Object solucionar(Funcion funcion)throws STORMParserException {
        return contexto.getNit();
    }

    /**
     * The call is valid only with no parameters, either a null or an empty array; any argument
     * makes it invalid.
     */
    public boolean validarEstructura(String datos[], HashMap mapaVariables) {

        if ( datos == null )
            return true;

        if ( datos.length == 0 )
            return true;

        return false;
    }
}
