/*
 * Pulls the numbers that follow the words FORMATO, BLOQUE, FILA and COLUMNA out of a text and
 * returns them in a VR as formulario, bloque, renglon and columna, or null unless all four are
 * present.
 */
package com.bellavel.validacion.pruebas;

import com.bellavel.storm.parser.funciones.VR;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogExpresionRegular
{

	private static Pattern formato=Pattern.compile("(FORMATO ([0-9]+))");
	private static Pattern bloque =Pattern.compile("(BLOQUE ([0-9]+))");
	private static Pattern fila=Pattern.compile("(FILA ([0-9]+))");
	private static Pattern columna=Pattern.compile("(COLUMNA ([0-9]+))");


	public static VR searchVR(String origen)
	{

		VR vr=new VR();

		// Only the first match of each pattern counts; group 2 holds just the digits.
		Matcher m=formato.matcher(origen);
		String f=null;
		String b=null;
		String i=null;
		String j=null;

		if (m.find()) 
		{
			f=m.group(2);

		}


		m=bloque.matcher(origen);

		if (m.find()) {
			b=m.group(2);
		}
		m=fila.matcher(origen);

		if (m.find()) {
			i=m.group(2);
		}
		m=columna.matcher(origen);
		if (m.find()) {
			j=m.group(2);
		}

		if(f!=null&&b!=null&&i!=null&&j!=null)
		{
			vr.setFormulario(f);
			vr.setBloque(b);
			vr.setRenglon(i);
			vr.setColumna(j);
			return vr;
		}
		else
		{
			return null;
		}

	}

}
