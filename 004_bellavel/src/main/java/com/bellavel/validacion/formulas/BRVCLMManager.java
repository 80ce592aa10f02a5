/*
 * Looks up a key in a matrix of the reported information and returns the value of the first
 * matching cell. The inherited buscar does the search; solucionar2 maps its result. A null or
 * empty result, or a match with no value, gives Double 0 when the formula allows null and a
 * STORMParserException otherwise. The match is converted by its sign: +, - and P become a Double,
 * F becomes a Date, and other signs return the text.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Funcion para hallar un valor en una matriz
 *
 */
public class BRVCLMManager extends BusquedaReportadaManager implements Solucionador{

	private static final long serialVersionUID = 1L;

	public BRVCLMManager(Contexto contexto){
		super(contexto);
	}
	
	/**
	 * solucionar only delegates to solucionar2 and returns its result unchanged.
	 */
	public Object solucionar(Funcion brvclmObject) throws STORMParserException {
		Object ret = solucionar2(brvclmObject);
		return ret;
	}
	
	public Object solucionar2(Funcion brvclmObject) throws STORMParserException {
		FuncionGenerica brvclm = (FuncionGenerica)brvclmObject;
		ArrayList listP = brvclm.getListaParams();
		// buscar returns null or a list of Valores; the 1 is passed to it as is.
		ArrayList filasEncontradas=buscar(listP,1);
		if(filasEncontradas==null)
		{
			if(brvclm.esNull())
				return new Double(0);
			throw new STORMParserException ("en este caso no encontro alguna de las matrices en la informacion reportada",
						"C6E00013",	new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getFormato()), new Integer(contexto.getFc().getBloque()), new Integer(getFilaBusqueda()), "0","" + contexto.getFc().getStrcodefo(),"" + contexto.getCotifo()});
		}
		else if(filasEncontradas.size()==0){
			if(brvclm.esNull())
				return new Double(0);
			throw new STORMParserException ("en este caso no encontro la llave en la segunda matriz",
					"C6E00013",	new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getFormato()), new Integer(contexto.getFc().getBloque()), new Integer(getFilaBusqueda()), "0","" + contexto.getFc().getStrcodefo(),"" + contexto.getCotifo()});
		}
		
		
		// There is no check for several matches: with three matches only the one at index 0 is
		// used.
		Valores v = (Valores)filasEncontradas.get(0);
		if(v.getValor()==null)
		{
			if(brvclm.esNull())
				return new Double(0);
			throw new STORMParserException ("se encontro la llave pero no el valor de la celda",
					"C6E00013",new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getFormato()), new Integer(contexto.getFc().getBloque()), new Integer(getFilaBusqueda()), "0","" + contexto.getFc().getStrcodefo(),"" + contexto.getCotifo()});
		}
		else if(v.getSigno().equals("+") || v.getSigno().equals("-") || v.getSigno().equals("P") )
			return new Double(v.getValor());
		else if(v.getSigno().equals("F")){
			try {
				// The value must match the yyyy/MM/dd pattern, or C6E00012 is thrown.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				return sdf.parse(v.getValor());
			} catch (ParseException e) {
				throw new STORMParserException ("NO SE PUDO LEER UNA CELDA EN UN VR",
	                    "C6E00012",	new Object[]{contexto.getFc().getDedefo(),"0","0",new Integer(filaBusqueda),"0","" + contexto.getFc().getStrcodefo(),"" + contexto.getCotifo()});
			}
		}
		else
			return v.getValor();
	}
}
