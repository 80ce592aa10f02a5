/*
 * Empties a whole received block. Two quoted parameters, format and block, select the sparse
 * matrix stored under format_block in the context's received-register map.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;

import java.util.HashMap;

public class LimpiarBlkFmtManager extends ISNULLManager
{
	public LimpiarBlkFmtManager(Contexto contexto) throws Exception
	{
		super(contexto);
		this.contexto=null;
		this.contexto=contexto;
	}
	
	/**
	 * Accepts exactly two parameters, each wrapped in single quotes; a null array or any other
	 * count fails.
	 */
	public boolean validarEstructura(String[] datos,HashMap mapaVars)
	{
		if(datos==null)
		{
			return false;
		}
		if(datos.length!=2)
		{
			return false;
		}
		if(!datos[0].startsWith("'")||!datos[0].endsWith("'"))
		{
			return false;
		}
		else
		{
			if(!datos[1].startsWith("'")||!datos[1].endsWith("'"))
				return false;
			else
				return true;
		}		
	}
	
	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException
	{
		String data[] = (String[]) getDatos((FuncionGenerica) funcion);
		String fmt = data[0].replaceAll("'", "");
		String blk = data[1].replaceAll("'", "");

		HashMap mapRep = this.contexto.getReg4Recibi();
		MatrizDispersa matrizOrigen = (MatrizDispersa) mapRep.get(fmt+"_"+blk);
		if(matrizOrigen==null)
		{
			// A block that was not received counts as zero rows and is not an error.
			return new Integer(0);
		}
		// The row count has to be read before clear(), otherwise it would describe the emptied
		// matrix.
		int filas = matrizOrigen.getCountRows();
		matrizOrigen.clear();
		
		// Retorna el numero de filas que tenia el bloque antes de limpiarlo
		return new Integer(filas);
	}
	
}
