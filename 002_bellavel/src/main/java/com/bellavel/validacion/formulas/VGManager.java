/*
 * Returns the value of a named global variable that was in force at the context's cut-off date.
 * The name arrives as one quoted argument. str_grl_variables is joined to its dated values in
 * str_tra_variables, and only values dated on or before the cut-off are kept, newest first. The
 * first row's text is returned unchanged as a String. A name with no qualifying value raises
 * C6E00042.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.admin.db.FreeResult;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.admin.transfer.GenericQuery;
import com.bellavel.storm.admin.transfer.QueryIterator;
import com.bellavel.storm.admin.transfer.QueryIteratorException;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Esta funcion se encarga de recuperar el valor de una variable
 * global
 *
 */
public class VGManager implements SolucionadorFuncion {

	private Contexto contexto;
	/**
	 * Constructor
	 * @param contexto
	 */
	public VGManager(Contexto contexto) {
		this.contexto = contexto;
	}
	
	@Override
	public boolean validarEstructura(String[] params, HashMap mapa) {
		// Exactly one argument is allowed, and it must contain a quote.
		if(params != null && params.length == 1 && params[0].contains("'"))
			return true;
		return false;
	}

	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException {
		FuncionGenerica fun = (FuncionGenerica) funcion;
		fun.getListaParams();
		String[] data = getDatos((FuncionGenerica) funcion);
		SimpleDateFormat fmtDb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat fmtDb2 = new SimpleDateFormat("yyyy-MM-dd");		
		String fechaCorte=null;
		// Period code 720 compares with a time part and other codes use the date alone.
		if(contexto.getCodPer()==720)
			fechaCorte = fmtDb.format(contexto.getFecCort());
		else
			fechaCorte = fmtDb2.format(contexto.getFecCort());
		
		
		FormularioFacadeImpl facade = new FormularioFacadeImpl();
		facade.getManager().setConexion(contexto.getConnection());
		StringBuffer buffer = new StringBuffer();
		buffer.append("select rel.strvalvar from str_grl_variables vars, str_tra_variables rel where ");
		buffer.append("vars.strcodvar = rel.strcodvar and ");
		//se toma el valor mas reciente vigente a la fecha de corte
		buffer.append("rel.strfecvar <= '"+ fechaCorte + "' and ");
		// Quotes are stripped from the name. The descending date order puts the newest qualifying
		// value in the first row.
		buffer.append("vars.strnomvar = '" + data[0].replaceAll("\\'", "") + "' order by strfecvar desc");
		FreeResult fRes = null; 
		try {
			fRes = facade.getManager().consultar(buffer.toString());
			// The statement is closed straight after the query, and the rows are then read from
			// fRes.
			facade.getManager().getComandos().close();
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new STORMParserException(ex.getMessage(), "C6E00054");
		}
		GenericQuery query = new GenericQuery(fRes);
		QueryIterator iter = query.iterator();
		// No qualifying value raises an error carrying the context's cotifo and strcodefo.
		if(! iter.goNext()) {
			throw new STORMParserException("No existe una variable global " + data[0], "C6E00042", 
					new String[]{"" + contexto.getCotifo(), ""+contexto.getFc().getStrcodefo()});
		}
		String valor = null;
		try {
			valor = iter.getColumnData("STRVALVAR");
		} catch (QueryIteratorException ex) {
			ex.printStackTrace();
			throw new STORMParserException(ex.getMessage(), "C6E00055");
		}
		
		// The value is returned as stored text, without numeric conversion.
		return valor;
	}
	
	/**
	 * Recupera los datos recibidos en una funcion
	 * @return
	 */
	protected String[] getDatos(FuncionGenerica function) {
		// The arguments are the first entry of the parameter list, cast to a String array.
		return (String[]) function.getListaParams().get(0);
	}
}
