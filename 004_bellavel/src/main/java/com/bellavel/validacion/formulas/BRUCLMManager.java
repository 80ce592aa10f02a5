/*
 * Looks up a key in the reported information and returns the value of the single cell it matches.
 * solucionar hands the parameter list to the inherited buscar, then checks the outcome. A null
 * list, an empty list, several matches or a match without a value each give Double 0 when the
 * formula allows null, and a STORMParserException otherwise. A single match is converted by its
 * sign: +, - and P become a Double, F becomes a Date, and any other sign returns the text.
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
 * Busca una unica fila en la informacion reportada y devuelve
 * el valor de la celda encontrada.
 *
 */
public class BRUCLMManager extends BusquedaReportadaManager implements Solucionador{

	private static final long serialVersionUID = 1L;

	public BRUCLMManager(Contexto contexto){
		super(contexto);
	}

	public Object solucionar(Funcion bruclmObject) throws STORMParserException {
		FuncionGenerica bru = (FuncionGenerica)bruclmObject;
		ArrayList listP = bru.getListaParams();
		// buscar returns null or a list of Valores; the 2 is passed to it as is.
		ArrayList filasEncontradas=buscar(listP,2);
		// A null result and an empty one differ only in the message; both use code C6E00013.
		if(filasEncontradas==null)
		{
			if(bru.esNull()){
				return new Double(0);
			}
			throw new STORMParserException ("en este caso no encontro alguna de las matrices en la informacion reportada",
						"C6E00013",	new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getFormato()), new Integer(contexto.getFc().getBloque()), new Integer(getFilaBusqueda()), "0","" + contexto.getFc().getStrcodefo(),"" + contexto.getCotifo()});
		}
		else if(filasEncontradas.size()==0){
			if(bru.esNull()){
				return new Double(0);
			}
			throw new STORMParserException ("en este caso no encontro la llave en la segunda matriz",
					"C6E00013",	new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getFormato()), new Integer(contexto.getFc().getBloque()), new Integer(getFilaBusqueda()), "0","" + contexto.getFc().getStrcodefo(),"" + contexto.getCotifo()});
		}
		else if(filasEncontradas.size()>1){
			if(bru.esNull()){
				return new Double(0);
			}
			throw new STORMParserException ("en este caso encontro la llave varias veces",
					"C6E00014",new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getStrcodefo()), "0", new Integer(getFilaBusqueda()), "0","" + contexto.getFc().getStrcodefo(),"" + contexto.getCotifo()});
		}
		Valores v = (Valores)filasEncontradas.get(0);
		if(v.getValor()==null)
		{
			if(bru.esNull()){
				return new Double(0);
			}
			throw new STORMParserException ("se encontro la llave pero no el valor de la celda",
					"C6E00013",new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getFormato()), new Integer(contexto.getFc().getBloque()), new Integer(getFilaBusqueda()), "0","" + contexto.getFc().getStrcodefo(),"" + contexto.getCotifo()});
		}
		else if(v.getSigno().equals("+") || v.getSigno().equals("-") || v.getSigno().equals("P") )
			return new Double(v.getValor());
		else if(v.getSigno().equals("F")){
			try {
				// The value must match the yyyy/MM/dd pattern; text that fails to parse is
				// reported as C6E00012.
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
