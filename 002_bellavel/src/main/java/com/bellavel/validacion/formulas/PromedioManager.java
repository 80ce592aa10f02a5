/*
 * Averages the numeric values in one column of a received block, found under format_block in the
 * context's received-register map, with the third parameter as the column number. Rows are visited
 * through the matrix's row keys. The reserved row and rows without a cell in that column add
 * nothing to either the sum or the count.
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

public class PromedioManager extends ISNULLManager
{
	public PromedioManager(Contexto contexto) throws Exception
	{
		super(contexto);
		this.contexto=null;
		this.contexto=contexto;
	}
	
	/**
	 * Checks only that exactly three parameters are present.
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
		// Unlike the maximum and minimum functions, a block that was not received is an error
		// here, reported with code C6E00056.
		if (md == null)
			throw new STORMParserException("", "C6E00056", new Object[]{
					"[PROMEDIO] : No se recibio el Formulario " + formato + ", Bloque " + bloque, contexto.getFc().getFormato(), contexto.getFc().getBloque(),
					new Integer(contexto.getFilaFormula()), new Integer(0), new Integer(contexto.getFc().getStrcotifo()),
					new Integer(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo()
			});
		
		int col = Integer.parseInt(columna);
		int fila;
		
		Iterator rows = md.getRowsKeys(); 
		
		boolean firstRow = true;
		
		double sum = 0.0;
		double count = 0.0;
		
		while (rows.hasNext())
		{			
			fila = ((Integer) rows.next()).intValue();

			// Fila reservada, no contiene datos
			if(fila == 999999999)
				continue;

			String currCelda = "Formulario " + formato + ", Bloque " + bloque + ", Fila " + fila + ", Columna " + columna;
			
			Tipo4 celda = (Tipo4) md.getCell(fila, col);
			if (celda==null)
				continue;
			
			// A sign other than +, - or T at the start marks a non-numeric cell and stops the
			// whole average with C6E00056.
			if (celda.getSigno().trim().charAt(0)!='+' && celda.getSigno().trim().charAt(0)!='-' && celda.getSigno().trim().charAt(0)!='T')
			{
				throw new STORMParserException("", "C6E00056", new Object[] { "[MAXIMO] : La celda no es de tipo numerico " + currCelda ,this.contexto.getFc().getFormato(),this.contexto.getFc().getBloque(),new Integer(this.contexto.getFilaFormula()),new Integer(0),new Integer(this.contexto.getFc().getStrcotifo()),new Integer(this.contexto.getFc().getStrcodefo()),this.contexto.getFc().getDedefo()});
			}
			
			double value = Double.parseDouble(celda.getValor_rep());
			
			sum+=value;
			
			count++;
		}
		
		// The count is a double, so a column with no cells divides 0.0 by 0.0 and returns NaN;
		// values 2, 4 and 9 return 5.0.
		return new Double(sum/count);
		
	}
	
}
