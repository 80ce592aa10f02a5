package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Si existe un valor en una celda de la matriz donde se declaro
 * el VR y una fila en particular.
 * Devuelve true si se encuentra una unica fila y false en otro caso.
 */
public class BRUManager extends BusquedaReportadaManager implements Solucionador,Serializable{
	private static final long serialVersionUID = 1L;
	protected Contexto contexto;
	
	public BRUManager(Contexto contexto) {
		super(contexto);
	}
	public void setValorVR(Funcion f, Object valor)	throws STORMParserException {
		//No hace nada
	}
	
	/**
	 * True only when buscar returns exactly one row. Null, empty or several rows all give false.
	 * There is no error path here, so esNull is never consulted.
	 */
	public Object solucionar(Funcion bruObject) throws STORMParserException {
		FuncionGenerica bru = (FuncionGenerica)bruObject;
		ArrayList listP = bru.getListaParams();
		ArrayList filasEncontradas=buscar(listP,2);
		if(filasEncontradas==null)
			return new Boolean(false);
		else if(filasEncontradas.size()==0){
			return new Boolean(false);
		}
		else if(filasEncontradas.size()>1){
			return new Boolean(false);
		}
		else{
			return new Boolean(true);
		}
	}
	
	
}
