package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.BS;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.ArrayList;

/**
 * Solver for the BS function. It keeps the Contexto passed at construction and exposes it through
 * getContexto.
 */
public class BSManager implements Solucionador {
    
    /** Variable con la referencia al objeto contexto */
    private Contexto contexto;
    
    /**
     * Constructor de la clase
     *
     * @param contexto
     */
    public BSManager(Contexto contexto) {
        super();
        this.contexto = contexto;
    } //FIN Constructor de la clase

    /**
     * Método para ser llamado en caso se requiere aplicar "algo" al operador
     * validarVR, para mantener el "contexto" actual
     *
     * @param bsObject FuncionGenerica BS que se ejecuta
     * @param valor Object valor de la celda relacionada con la funcion ejecuta
    */
    public void setValorVR(Funcion bsObject, Object valor){
    }

    /**
     * Método para devolver el resultado de la función BS
     *
     * @return Object resultado de la función
    */
    public Object solucionar(Funcion bsObject) {
        // Any Funcion that is not a BS fails here with ClassCastException.
        BS bs=(BS)bsObject;
        int columna=bs.getClm();
        ArrayList params=bs.getListaParams();
        for(int i=0;i<params.size();i++){
            
        }
        return null;
    } //FIN solucionar

    public Contexto getContexto() {
        return contexto;
    }
}
