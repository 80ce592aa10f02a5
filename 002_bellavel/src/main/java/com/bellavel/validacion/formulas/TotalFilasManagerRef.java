/*
 * Counts the rows of a received block whose reference column holds the number of the row the
 * formula is being evaluated on. The three quoted arguments are format, block and column. The
 * matrix comes from contexto.getReg4Recibi() under format_block, and a missing matrix gives 0.0.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;

public class TotalFilasManagerRef extends ISNULLManager implements SolucionadorFuncion{
    public TotalFilasManagerRef(Contexto acontexto)throws Exception{
    	super(acontexto);
    }
    public boolean validarEstructura(String[] datos, HashMap mapaVars){
    	if(datos.length !=3)return false;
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
		int columna  =Integer.parseInt(data[2].substring(1, data[2].length()-1));
		
		MatrizDispersa md=(MatrizDispersa)contexto.getReg4Recibi().get(formato+"_"+bloque);
		int filaActual=contexto.getFilaFormula();
		if (md!=null){
			int count=0;
			ArrayList rows=md.getOrderRowsKeys();
			for (int index=0; index< rows.size();index++){
			
				int fila=Integer.parseInt(rows.get(index).toString());
					Object obj=md.getCell(fila,columna);
					if (obj!=null){
						try{
							Tipo4 t4=(Tipo4)obj;
							// The cell value is parsed as a double and truncated, so '4.0' matches
							// current row 4. A cell that is not a Tipo4, or is not numeric, is
							// printed and not counted.
							if ((int)Double.parseDouble(t4.getValor_rep())==filaActual)count++;
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				// Scanning stops after the FILA999999 row, which is itself checked.
				if (fila==FILA999999)break;
			}
			return new Double(count);			
		}
		return new Double(0.0);
    }
}
