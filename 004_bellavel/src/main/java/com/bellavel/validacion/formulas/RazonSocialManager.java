/*
 * Formula function that takes no arguments and returns contexto.getRazonSocial() from the
 * execution context.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.HashMap;

public class RazonSocialManager implements SolucionadorFuncion {
    Contexto contexto;
    public RazonSocialManager(Contexto contexto) {
        this.contexto = contexto;
    }

    public Object solucionar(Funcion funcion)throws STORMParserException {
        return contexto.getRazonSocial();
    }

    /**
     * Valid only when no parameters are given, either a null or an empty array; one or more
     * arguments make the call invalid.
     */
    public boolean validarEstructura(String datos[], HashMap mapaVariables) {

        if ( datos == null )
            return true;

        if ( datos.length == 0 )
            return true;

        return false;
    }
}
