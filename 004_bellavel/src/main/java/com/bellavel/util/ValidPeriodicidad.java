package com.bellavel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Values are months per period.
 */
public class ValidPeriodicidad {
	public static int MENSUAL = 1;
	public static int BIMESTRAL = 2;
	public static int TRIMESTRAL = 3;
	public static int CUATRIMESTRAL = 4;
	public static int SEMESTRAL = 6;
	public static int ANUAL = 12;
	
	/**
	 * True only for a month-end date on a period boundary counted from the start of its year. With
	 * 3, the last days of March, June, September and December pass; April 30 fails.
	 */
	public boolean validarFechaEnPeriodicidad(int idPeriodicidad, String fecha) throws ParseException{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Calendar fechaCal =  Calendar.getInstance();
		fechaCal.clear();
		fechaCal.setTimeInMillis(fmt.parse(fecha).getTime());
		
		//validar si es el ultimo dia del mes
		if(fechaCal.get(Calendar.DATE) != fechaCal.getActualMaximum(Calendar.DATE)){
			return false;
		}
		
		return calcularPosicionPeriodo(fechaCal,idPeriodicidad);						
				
	}

	private boolean calcularPosicionPeriodo(Calendar fechaCal, int periodicidad) {
		
		Calendar base =  Calendar.getInstance();
		base.clear();
		// Month 11 is December, so counting starts from the previous year's last day.
		base.set(fechaCal.get(Calendar.YEAR) - 1, 11, 31);
		int yearBase = base.get(Calendar.YEAR);
		
		do{
			base.add(Calendar.MONTH,periodicidad);
			// Snaps to month end so the step lands on the last day of every month, short or long.
			base.set(Calendar.DATE,base.getActualMaximum(Calendar.DATE));
			
			//corre del 31 del anho anterior al 31 del anho siguiente
			//si ademas no se han encontrado es porque la fecha esta mal
			if(base.get(Calendar.YEAR) == (yearBase+2))
				return false;
			
		}while(!base.equals(fechaCal));
		
		return true;
	}
	
}
