package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Returns the context's cut-off date with its time of day set to midnight in the default time
 * zone. The function takes no arguments.
 */
public class FechaCorteManager implements SolucionadorFuncion{

	Contexto contexto;
	
	public FechaCorteManager(Contexto acontexto){
		this.contexto=acontexto;
	}

	@Override
	public Object solucionar(Funcion function) throws STORMParserException {		
		Calendar fechaCorte =  Calendar.getInstance();

		fechaCorte.clear();
		fechaCorte.setTimeInMillis(contexto.getFecCort().getTime());
		int year = fechaCorte.get(Calendar.YEAR);
		int day = fechaCorte.get(Calendar.DAY_OF_MONTH);
		int month = fechaCorte.get(Calendar.MONTH);
		// Clearing again before set(year, month, day) leaves the hour, minute, second and
		// millisecond fields at zero rather than carrying over the original time.
		fechaCorte.clear();
		fechaCorte.set(year,month,day);		
		return fechaCorte.getTime();
	}

	public boolean validarEstructura(String[] datos, HashMap mapaVariables) {

		// Only a call without arguments is valid; both null and an empty array pass.
		if (datos==null) {
			return true;
		} else if(datos.length==0) {
			return true;
		} else {
			return false;
		} 
	}


}
