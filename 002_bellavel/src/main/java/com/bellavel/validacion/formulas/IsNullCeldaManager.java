/*
 * Answers whether one cell of a received block is empty. The quoted format and block parameters
 * join as format_block, for example 10 and 2 give 10_2, to find the sparse matrix in the context's
 * received-register map. Row and column are either quoted literals or variables resolved through
 * getValueAt. The result is Boolean true when no cell is stored there and false when one is; a
 * missing block or unset variable yields an empty string instead.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

public class IsNullCeldaManager extends CeldaManager
{

	public IsNullCeldaManager(Contexto contexto) throws Exception
	{
		super(contexto);
	}

	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException
	{
		FuncionGenerica fg = (FuncionGenerica) funcion;
		String params[] = (String[]) fg.getListaParams().get(0);
		String formato = params[0].replaceAll("'", "");
		String bloque = params[1].replaceAll("'", "");
		
		String fila = null;
		if(params[2].startsWith("'"))
		{
			fila=params[2].replaceAll("'", "");
		} 
		else
		{
			Object solucion = getValueAt(params[2],(FuncionGenerica)funcion);
			if(solucion==null)
			{
				return "";
			}
			fila=solucion.toString();
		}
		
		
		String columna = null;
		if(params[3].startsWith("'"))
		{
			columna=params[3].replaceAll("'", "");
		} 
		else
		{
			Object solucion = getValueAt(params[3],(FuncionGenerica)funcion);
			if(solucion==null)
			{
				return "";
			}
			columna=solucion.toString();
		}
		
		MatrizDispersa md = (MatrizDispersa) contexto.getReg4Recibi().get(formato+"_"+ bloque);
		if(md==null)
			return "";
		// Row and column go through Double.parseDouble and an int cast, so a resolved value of 3.0
		// addresses row 3.
		Tipo4 t4 = (Tipo4) md.getCell((int)Double.parseDouble(fila), (int)Double.parseDouble(columna));
		if(t4==null)
			return new Boolean(true);
		return new Boolean(false);
	}

}
