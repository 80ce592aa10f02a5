package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Returns the year of a date as a Double. The date comes from the single named variable, or from
 * the context's cut-off date when there are no arguments. Any value that is not a Date, including
 * a missing one, gives -1.0.
 */
public class ExtraerAnno extends ISNULLManager {
	
	public ExtraerAnno(Contexto contexto) {
		super(contexto);
	}

	@Override
	public boolean validarEstructura(String[] datos, HashMap mapaVars) {
		// An empty argument list is allowed and means "use the cut-off date"; otherwise the
		// parent's single-identifier check applies.
		if (datos == null || datos.length == 0) {
			return true;
		} else {
			return super.validarEstructura(datos, mapaVars);
		}
	}


	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException {
		String[] data = null;
		String varName = null;
		Object solucion = null;
		
		data = getDatos((FuncionGenerica) funcion);
		// getDatos turns an empty argument array into null, so this one test covers both cases.
		if ( data != null){
			varName = data[0];
			solucion = getValueAt(varName, (FuncionGenerica) funcion);
		}else{
			// The cut-off date is rebuilt from its year, month and day alone, so the result has no
			// time of day.
			Calendar fechaCorte =  Calendar.getInstance();
			fechaCorte.clear();
			fechaCorte.setTimeInMillis(contexto.getFecCort().getTime());
			int year = fechaCorte.get(Calendar.YEAR);
			int day = fechaCorte.get(Calendar.DAY_OF_MONTH);
			int month = fechaCorte.get(Calendar.MONTH);
			fechaCorte.clear();
			fechaCorte.set(year,month,day);	
			solucion = fechaCorte.getTime();
		}
		
		// A null value from getValueAt fails this test, so an unresolved variable also yields
		// -1.0.
		if (!(solucion instanceof Date)) {
			return new Double(-1);
		}
		Date fecha = ((Date) (solucion));
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fecha);
		// The year is read in the default calendar and time zone.
		return new Double(calendar.get(Calendar.YEAR));
	}
}
