/*
 * Computes the whole number of days from a first date to a second. Each argument is either a
 * quoted literal in yyyy-MM-dd form or a variable whose value must be a Date, which is formatted
 * to that form. Both texts are then parsed again and their millisecond difference is rounded to
 * days.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DiasEntreManager extends ISNULLManager
{
	/**
	 * Context reference kept by this class for its own use.
	 */
	private Contexto contexto;
  public DiasEntreManager(Contexto acontexto) throws Exception
  {
    super(acontexto);
    this.contexto = acontexto;
  }

  /**
   * Two arguments of any form are accepted, and both are registered in mapaVars, quoted literals
   * included.
   */
  public boolean validarEstructura(String datos[], HashMap mapaVars)
  {
    if(datos == null)
      return false;
    if(datos.length != 2)
      return false;
    if(!mapaVars.containsKey(datos[0]))
      mapaVars.put(datos[0], new Boolean(false));
    if(!mapaVars.containsKey(datos[1]))
      mapaVars.put(datos[1], new Boolean(false));
    return true;
  }

  public Object solucionar(Funcion funcion) throws STORMParserException
  {
	  String fechaInicial = null;
	  String fechaFinal = null;
	  SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    try
    {

      FuncionGenerica fg = (FuncionGenerica)funcion;
      String params[] = (String[])fg.getListaParams().get(0);
      if(params[0].startsWith("'"))
       fechaInicial = params[0].replaceAll("'","");
      else
      {
	      Object solucion = getValueAt(params[0], (FuncionGenerica)funcion);
	      // An unresolved variable ends with an empty string instead of a number.
	      if(solucion == null)
	        return "";
	      try
	      {
	    	  // A value that is not a Date raises ClassCastException, reported as a parser error.
	    	  fechaInicial = format.format((Date)solucion);
	      }
	      catch(ClassCastException ex2)
	      {
	    	  throw new STORMParserException("La fecha inicial no es una celda tipo fecha", null);
	      }
      }    
      if(params[1].startsWith("'"))
    	  fechaFinal = params[1].replaceAll("'","");
      else
      {
	      Object solucion = getValueAt(params[1], (FuncionGenerica)funcion);
	      if(solucion == null)
	        return "";
	      try
	      {
	    	  fechaFinal = format.format((Date)solucion);
	      }
	      catch(ClassCastException ex2)
	      {
	    	  throw new STORMParserException("La fecha final no es una celda tipo fecha", null);
	      }
      }    
      // Both texts are parsed at midnight in the default time zone; a literal in another form
      // raises ParseException, handled below.
      long initDate = format.parse(fechaInicial).getTime();
      long endDate = format.parse(fechaFinal).getTime();
      // Negative when the final date comes before the initial one, giving a negative day count.
      long millisBetween = endDate - initDate;
      // Rounding to the nearest day absorbs a daylight-saving hour, so 172,800,000 ms gives 2 days.
      long daysBetween = Math.round(millisBetween / (1000.0 * 60 * 60 * 24));
      return new Integer((int)daysBetween);
    }
    catch(ParseException ex1)
    {
      throw new STORMParserException("Las fechas poseen un formato invalido (" + fechaInicial + " , " + fechaFinal + ")", null);
    }
  }
}
