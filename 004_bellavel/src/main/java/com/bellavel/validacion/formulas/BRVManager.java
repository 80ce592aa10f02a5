package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.ArrayList;

/**
 * Si existe un valor en una celda de la matriz donde se declaro
 * el VR y una fila en particular.
 * Devuelve true si se encuentra al menos una fila y false en otro caso.
 */

public class BRVManager extends BusquedaReportadaManager implements Solucionador{
	
	private static final long serialVersionUID = 1L;

	
	public BRVManager(Contexto contexto) {
		super(contexto);
	}

	/**
	 * True when buscar finds at least one row, false for null or an empty list. This method
	 * declares no checked exception.
	 */
	public Object solucionar(Funcion brvObject) {
		FuncionGenerica brv = (FuncionGenerica)brvObject;
		ArrayList listP = brv.getListaParams();
		ArrayList filasEncontradas=buscar(listP,1);
		if(filasEncontradas==null)
			return new Boolean(false);
		else if(filasEncontradas.size()==0){
			return new Boolean(false);
		}
		else
			return new Boolean(true);
	}
}
