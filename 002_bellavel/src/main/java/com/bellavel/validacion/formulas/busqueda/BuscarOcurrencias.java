/*
 * Counts the database rows that satisfy a BFC search for the variable named by the formula.
 * BFCManager.generarQueryConBFC turns the BFC from the variable's mapping into a query plus a
 * parameter list. The query is run on the context's connection through DBManager, and the number
 * of returned rows becomes the result.
 */
package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.db.FreeResult;
import com.bellavel.storm.admin.objetos.BFC;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.formulas.ISNULLManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BuscarOcurrencias extends ISNULLManager
{

	private Contexto contexto = null;

	public BuscarOcurrencias(Contexto ctx) throws Exception
	{
		super(ctx);
		contexto = ctx;
	}

	public Object solucionar(Funcion funcion) throws STORMParserException
	{
		try
		{
			String[] data = getDatos((FuncionGenerica) funcion);

			String varName = data[0];

			HashMap varList = contexto.getFc().getMapVars();
			FuncionGenerica mapping = (FuncionGenerica) varList.get(varName);

			ArrayList lp = mapping.getListaParams();
			BFC bfc = (BFC) lp.get(0);

			QueryBuilder builder = BFCManager.generarQueryConBFC(contexto, bfc);
			// The full query text is printed before it runs, and the builder's parameters are
			// passed separately to the query call.
			String query = builder.construirQueryCompleto();
			System.out.println("QUERY BUSCAR OCURRENCIAS : " + query);
			DBManager manager = new DBManager(null);
			manager.setConexion(contexto.getConnection());
			FreeResult fr = manager.consultar(query, builder.getParametros());

			// Returns the row count as an Integer; any failure is printed and rethrown with the
			// context's format, block, row and form codes.
			return new Integer(fr.getDatosFila().size());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new STORMParserException(ex.getMessage(), "C6E00056", new Object[]
			{ "[BUSCAR OCURRENCIAS] :" + ex.getMessage(), contexto.getFc().getFormato(), contexto.getFc().getBloque(), Integer.valueOf(contexto.getFilaFormula()), Integer.valueOf(0), Integer.valueOf(contexto.getFc().getStrcotifo()), Integer.valueOf(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo() });
		}
	}
}
