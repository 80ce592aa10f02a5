/*
 * Finds the smallest numeric value in one column of a received block. The matrix comes from the
 * context's received-register map under format_block, built from the first two quoted parameters,
 * and the third parameter is parsed as the column number. Row keys are walked one by one, and rows
 * with no cell in that column are passed over.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.HashMap;
import java.util.Iterator;

public class MinimoManager extends ISNULLManager
{
	public MinimoManager(Contexto contexto) throws Exception
	{
		super(contexto);
		this.contexto=null;
		this.contexto=contexto;
	}
	
	/**
	 * Only the number of parameters is checked: exactly three.
	 */
	public boolean validarEstructura(String[] datos,HashMap mapaVars)
	{
		if(datos==null)
		{
			return false;
		}
		if(datos.length!=3)
		{
			return false;
		}
		return true;
	}
	
	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException
	{
		FuncionGenerica fg = (FuncionGenerica) funcion;
		String params[] = (String[]) fg.getListaParams().get(0);
		String formato = params[0].replaceAll("'", "");
		String bloque = params[1].replaceAll("'", "");
		String columna = params[2].replaceAll("'", "");
		
		MatrizDispersa md = (MatrizDispersa) this.contexto.getReg4Recibi().get(formato+"_"+ bloque);
		// When the block was not received, the function returns 0.0 instead of raising an error.
		if (md == null)
		{
			return new Double(0.0);
		}
		
		int col = Integer.parseInt(columna);
		int fila;
		
		Iterator rows = md.getRowsKeys();
		
		boolean firstRow = true;
		
		double minimum = 0.0;
		
		while (rows.hasNext())
		{
			fila = ((Integer) rows.next()).intValue();
			
			// Fila reservada, no contiene datos
			if(fila == 999999999)
				continue;
			
			String currCelda = "Formulario " + formato + ", Bloque " + bloque + ", Fila " + fila + ", Columna " + columna;
			
			Tipo4 celda = (Tipo4) md.getCell(fila, col);
			if (celda==null)
			{
				continue;
			}
			
			// Each cell's trimmed sign must start with +, - or T; any other start aborts the
			// search with C6E00056, naming the offending cell.
			if (celda.getSigno().trim().charAt(0)!='+' && celda.getSigno().trim().charAt(0)!='-' && celda.getSigno().trim().charAt(0)!='T')
			{
				throw new STORMParserException("", "C6E00056", new Object[] { "[MINIMO] : La celda no es de tipo numerico " + currCelda ,this.contexto.getFc().getFormato(),this.contexto.getFc().getBloque(),new Integer(this.contexto.getFilaFormula()),new Integer(0),new Integer(this.contexto.getFc().getStrcotifo()),new Integer(this.contexto.getFc().getStrcodefo()),this.contexto.getFc().getDedefo()});
			}
			
			double value = Double.parseDouble(celda.getValor_rep());

			// The first cell found replaces the initial 0.0, so values 4, 9 and 6 give 4 rather
			// than 0; with no cells, 0.0 is returned.
			if(firstRow)
			{
				minimum = value;
				firstRow=false;
				continue;
			}
			
			if(value<minimum)
				minimum=value;
		}
		
		return new Double(minimum);
		
	}
	
}
