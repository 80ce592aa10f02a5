package com.bellavel.validacion.formulas.admin;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;

import java.awt.Component;
import java.util.HashMap;

public class AllManager implements Solucionador {
    private HashMap variables;
    
    public AllManager(Component aparent, HashMap map){
        this.variables = map;
    }

    /**
     * Resuelve el valor de una variable Storm a partir del mapa de variables.
     * 
     * @param funcion : Función que se va a solucionar
     * @return : Objeto que representa la resolución
     * @throws STORMParserException : Si no existe la variable o si la variable se encuentra nula.
     */
    public Object solucionar(Funcion funcion) throws STORMParserException {
        FuncionGenerica  fg = (FuncionGenerica)funcion;
        Object value = variables.get(fg.getNomVar());
        if(value != null){
            return value;
        }
        else if (fg.esNull()){
            return new Double(0);
        }
        else
            throw new STORMParserException(fg.getNomVar()+" es nula","");
    }
}
