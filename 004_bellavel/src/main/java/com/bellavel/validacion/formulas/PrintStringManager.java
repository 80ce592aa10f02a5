/*
 * Formula solver that returns its first parameter converted to a Double; the context is only
 * stored here and exposed through the getter and setter.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.ArrayList;

public class PrintStringManager implements Solucionador {

    private Contexto contexto;

    public PrintStringManager(Contexto contexto) {
        this.contexto = contexto;
    }


    public Object solucionar(Funcion funcion) throws STORMParserException {
        FuncionGenerica funcionGenerica = (FuncionGenerica) funcion;

        ArrayList params = funcionGenerica.getListaParams();
        // The first parameter must be a String holding numeric text: "12.5" becomes 12.5,
        // non-numeric text throws NumberFormatException, and a non-String parameter throws
        // ClassCastException.
        return new Double((String) params.get(0));
    }

    public String toString() {
        return "Solucionador de PrintManager";
    }

    public Contexto getContexto() {
        return contexto;

    }

    public void setContexto(Contexto contexto) {
        this.contexto = contexto;


    }


}
