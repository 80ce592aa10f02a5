/*
 * Gives formula code read access to one Contexto and a few helpers over its data. Most getters
 * delegate straight to the wrapped Contexto. The helpers look up format blocks in the reg2Enviar
 * map by format code, filter them to the leaf blocks of the matching FormatoJerarquico, fetch
 * received matrices from reg4Recibi under the key "codFor_counca", and format numbers. Setting the
 * area writes through to the shared Contexto, so other users of that Contexto see the change.
 */
package com.bellavel.stormserver.component.base;

import com.bellavel.conexiondb.StrBloque;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.stormserver.formato.FormatoJerarquico;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.BeansBase;

public class ContextoFormula implements BeansBase{

	private Contexto cx;
	
	
	/**
	 * Shared by every instance. DecimalFormat is not thread-safe, so formatNumber locks on it.
	 */
	private static DecimalFormat dformat = new DecimalFormat(
		    "###,###,###,###,###,##0.00");
	
	
	public ContextoFormula(Contexto acx)
	{
	  this.cx=acx;	
	}
	
	public int getFilaFormula()
	{
		return cx.getFilaFormula();
	}

	public int getBloqueFormula()
	{
		return cx.getBloqueFormula();
	}

	public int getFormatoFormula()
	{
		return cx.getFormatoFormula();
	}

	public StrBloque getCurrentBloque()
	{
		return cx.getCurrentBloque();
	}
	
	public int getArea(){
		return cx.getArea();
	}
	
	public void setArea(int area){
		cx.setArea(area);
	}
	
	 public int getCodPer()
	    {
	        return cx.getCodPer();
	    }

	    public int getCotiIn()
	    {
	        return cx.getCotiIn();
	    }

	    public String getNit()
	    {
	        return cx.getNit();
	    }

	    public String getRazonSocial()
	    {
	        return cx.getRazonSocial();
	    }

	    public double getSecuencia()
	    {
	        return cx.getSecuencia();
	    }
	
	public HashMap<String, Object>   getContextVars(){
		return cx.getVariablesContexto();
	}
	
	/**
	 * Returns the strcounca of the first block in the format whose code equals codigo. Returns 0
	 * when the format is not in reg2Enviar or no block matches.
	 */
	public int getBloqueFromCode(String codFor ,String codigo )
	{
		Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO)cx.getReg2Enviar().get(codFor);
		if(formato==null) return 0;
		ArrayList<StrBloque> lb = formato.getListBloques();
		for (StrBloque b : lb) 
			if(b.getStrCodigo().equals(codigo))
				return b.getStrcounca();
		return 0;
	}
	
	/**
	 * Returns an empty list, never null, when the hierarchy map, the format's hierarchy, its leaf
	 * list, reg2Enviar or the format entry is missing.
	 */
	public   List<StrBloque>  getListBloquesDiligenciables(String codFor)
	{
		
		Map formatosJerarquicos =cx.getFormatosJerarquicos();
		if(formatosJerarquicos==null)
			return new ArrayList<StrBloque>();
		FormatoJerarquico fomatoJerarquico = (FormatoJerarquico)formatosJerarquicos.get(codFor);
		if(fomatoJerarquico==null)
			return new ArrayList<StrBloque>();
		
		List<String> bloques = fomatoJerarquico.obtenerTodosLosBloquesHojas();
		
		
		
		if(bloques==null || cx.getReg2Enviar()==null) return new ArrayList<StrBloque>();
		Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO)cx.getReg2Enviar().get(codFor);
		if(formato==null) return new ArrayList<StrBloque>();
		
		List<StrBloque> result = new ArrayList<StrBloque>();
		ArrayList<StrBloque> lb = formato.getListBloques();
		// Leaf ids are strings, so each block number is turned into text before the lookup. For
		// example, block 12 matches "12". The result keeps the order of the format's own block
		// list.
		for (StrBloque b : lb) 
			if( bloques.contains(""+b.getStrcounca()) )
				result.add(b);
		return result;
	}
	public void println(Object msg)
	{
		System.out.println("Formula<"+this.cx.getFc().getStrcodefo() + "> :" + msg);
	}

	/**
	 * Returns null when no matrix is stored under the key or it has no rows.
	 */
	public MatrizDispersa getMatriz(String codFor, String counca)
	{
		
		
		MatrizDispersa matriz = (MatrizDispersa)cx.getReg4Recibi().get(codFor + "_" + counca);
		if(matriz==null) return null;
		
		Map map = matriz.getRowsMap();
		if(map.size()==0) return null;
		
		
		ArrayList filas = matriz.getOrderRowsKeys();
	
		// This check applies only when the matrix holds one data row: a single row key other than
		// 999999, or two keys where the second is 999999. In those cases the first row must have
		// at least one cell that is not null, an empty string, or a Tipo4 with an empty reported
		// value.
		if(	( (filas.size()==1)   &&(  ((Integer)filas.get(0)).intValue() != (999999)))
			|| ( (filas.size()==2)   &&(  ((Integer)filas.get(1)).intValue() == (999999)))
			)  
		{
			Integer fila = (Integer)filas.get(0);
			Iterator cols = matriz.getColums( (Integer)filas.get(0) );
			int totalCols=0;
			while(cols != null && cols.hasNext())
			{
			   Integer columna = (Integer)cols.next();
			   Object dato = matriz.getCell(fila, columna);
			   if (dato == null ||
			       ((dato instanceof String) && ( ((String)dato).length()== 0))
			       ||
			       ((dato instanceof Tipo4) && ( ((Tipo4)dato).getValor_rep().length()== 0))
			   
			       )
			       continue;
			   totalCols++;
			}
			// For example, with rows [3, 999999], if row 3 holds only empty strings the method
			// returns null rather than the matrix.
			if (totalCols == 0)  return null;
		}
		
		return matriz;
	}

	public Map<String, Object> newMap()
	{
		return new HashMap<String,Object>();
	}
	
	/**
	 * Parses o.toString() as a double, so a non-numeric value throws NumberFormatException. With
	 * comma grouping, "1234.5" becomes "1,234.50".
	 */
	public String formatNumber(Object o)
	{
		synchronized (dformat) {
			return dformat.format(Double.parseDouble(o.toString()));
		}
	}
	
}
