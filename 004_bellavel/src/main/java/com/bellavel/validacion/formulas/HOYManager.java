package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Returns today's date at midnight. It formats the current time as "yyyy-MM-dd" and parses that
 * text back, which drops the time of day. The function takes no arguments.
 */
public class HOYManager implements SolucionadorFuncion{

	Contexto contexto;
	
	public HOYManager(Contexto acontexto){
		this.contexto=acontexto;
	}

	@Override
	public Object solucionar(Funcion function) throws STORMParserException {		
		
		Calendar cal= Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String dateHoy=fmt.format(cal.getTime());
		Date retDate = null;
		try {
			// Parsing text this formatter just produced is expected to succeed; if it fails, the
			// stack trace is printed and null is returned.
			retDate = fmt.parse(dateHoy);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return retDate;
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
	
	/**
	 * Prints the epoch milliseconds of today's midnight, computed the same way as solucionar, and
	 * of a fixed parsed day.
	 */
	public static void main(String[] args) throws ParseException {
		Calendar cal= Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String dateHoy=fmt.format(cal.getTime());
		System.out.println(fmt.parse(dateHoy).getTime());
		System.out.println(fmt.parse("2009-10-30").getTime());
	}

}
