/*
 * Counts the data rows of a received block named by two quoted arguments, format and block. The
 * count comes from the sparse matrix stored under format_block in contexto.getReg4Recibi(). A
 * missing or empty matrix gives 0.0.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;

import java.util.ArrayList;
import java.util.HashMap;

public class TotalFilasManager extends ISNULLManager implements SolucionadorFuncion{
    public TotalFilasManager(Contexto acontexto)throws Exception{
    	super(acontexto);
    }
    public boolean validarEstructura(String[] datos, HashMap mapaVars){
		if(datos.length !=2)return false;
		for (int i=0;i<datos.length; i++){
			if (datos[i].length()<2)return false;
			if (!(datos[i].startsWith("'")) || !(datos[i].endsWith("'")))return false;
	    }
		return true;
    }
    public Object solucionar(Funcion funcion)throws STORMParserException{
		String[] data = getDatos((FuncionGenerica)funcion);
		String formato=data[0].substring(1, data[0].length()-1);
		String bloque=data[1].substring(1, data[1].length()-1);
		MatrizDispersa md=(MatrizDispersa)contexto.getReg4Recibi().get(formato+"_"+bloque);
		if (md!=null){
			ArrayList rows=md.getOrderRowsKeys();
			if (rows.size()>0){
				int i=Integer.parseInt(rows.get(rows.size()-1).toString());
				// Only the last key in row order is checked, and when it is the FILA999999 row it
				// is left out of the count. So keys 1, 2 and FILA999999 give 2.0, while keys 1, 2
				// and 5 give 3.0.
				if (i==FILA999999)return new Double(rows.size()-1);
				return new Double(rows.size());
			}
		}
		return new Double(0.0);
    }
    
}
