/*
 * Adds a number of months to a date held in a variable and can also force the day of the month.
 * validarEstructura needs a name that matches the inherited variables pattern, followed by one or
 * two quoted arguments (months, then an optional day), and it registers the variable. solucionar
 * reads the variable and rejects a null or non-Date value with a STORMParserException before
 * delegating to sumarMeses.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;

public class SumarMesesManager extends ISNULLManager implements SolucionadorFuncion{
	public SumarMesesManager(Contexto acontexto)throws Exception{
    	super(acontexto);
    }
    public boolean validarEstructura(String[] datos, HashMap mapaVars){

		if (datos.length<2 || datos.length>3 )return false;
		Matcher m=variables.matcher(datos[0]);
		if (!m.find()){return false;}
		for (int i=1;i<datos.length; i++){
			if (datos[i].length()<2)return false;
			if (!(datos[i].startsWith("'")) || !(datos[i].endsWith("'")))return false;
	    }
		if (!mapaVars.containsKey(datos[0]))
		mapaVars.put(datos[0],new Boolean(false));
		return true;
    }

    public Object solucionar(Funcion funcion)throws STORMParserException{
		String[] data = getDatos((FuncionGenerica)funcion);
		String varName=data[0];
		Object solucion=this.getValueAt(varName,(FuncionGenerica)funcion);
		if (solucion==null){
			throw new STORMParserException("SUMARMESES:Valor leido es nulo","CPE010",new Object[]{contexto.getFc().getDedefo(),"0","0","0","0",""+contexto.getFc().getStrcodefo(),""+contexto.getCotifo()});
		}
		String txtMeses=data[1].substring(1, data[1].length()-1);
		String txtDia=null;
		if (data.length==3)txtDia=data[2].substring(1, data[2].length()-1);
		if (!(solucion instanceof Date)){
			throw new STORMParserException("SUMARMESES:Valor leido no es una fecha","C6E00043",new Object[]{"SUMARMESES:Valor leido no es una fecha","0","0","0","0",""+contexto.getFc().getStrcodefo(),""+contexto.getCotifo()});
		}
		return sumarMeses((Date)solucion,txtMeses,txtDia,true);
    }
    private Object sumarMeses(Date date,String txtMeses,String txtDia,boolean ajustar){
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal.clear();
		cal2.clear();
		cal.setTime(date);
		cal2.setTime(date);
		int meses =Integer.parseInt(txtMeses); 
		// cal2 is moved to day 1 before the months are added, so its month cannot overflow and
		// gives the expected target month. With the lenient default Calendar, adding one month to
		// day 31 of a month that is followed by a 30-day month rolls cal into the month after
		// that, so the two months differ. Setting day 0 then moves cal back to the last day of the
		// target month.
		cal2.set(Calendar.DAY_OF_MONTH, 1);
		cal2.set(Calendar.MONTH, cal2.get(Calendar.MONTH) + meses);
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + meses);
		//Validar que se hayan sumado correctamente los meses
		if ( ajustar && cal.get(Calendar.MONTH) != cal2.get(Calendar.MONTH) ) {
                //Fuera de rango de días -> usar último día del mes anterior
                System.out.println(format(cal.getTime()));
                cal.set(Calendar.DAY_OF_MONTH, 0);
		}
		// A day passed as the third argument replaces the computed day; for example, '15' gives
		// the 15th of the resulting month.
		if (txtDia!=null)cal.set(Calendar.DAY_OF_MONTH,Integer.parseInt(txtDia));

		return cal.getTime();

    }

    /**
     * Builds a year/month/day string with month and day padded to two digits. The month is shifted
     * by one because Calendar counts months from 0.
     */
    public String format (Date date)	{
        Integer year;
        Integer month;
        Integer day;
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(date);
        
        year = new Integer(cal.get(Calendar.YEAR));
        month = new Integer(cal.get(Calendar.MONTH) + 1);
        day = new Integer(cal.get(Calendar.DATE));

        return (year + "/" + ((month<10)?("0"+month):(""+month)) + "/" + ((day<10)?("0"+day):(""+day)) );
    }



}
