/*
 * Sums a data column over those rows of a received block whose reference column holds the row the
 * formula is being evaluated on. The four quoted arguments are format, block, reference column and
 * data column. The sparse matrix is taken from contexto.getReg4Recibi() under the key
 * format_block, and a missing matrix gives 0.0.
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

public class SumaTotalFilasManagerRef extends ISNULLManager implements SolucionadorFuncion{
    public SumaTotalFilasManagerRef(Contexto acontexto)throws Exception{
    	super(acontexto);
    }
    public boolean validarEstructura(String[] datos, HashMap mapaVars){
    	if(datos.length !=4)return false;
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
		int columnaDato  =Integer.parseInt(data[3].substring(1, data[3].length()-1));
		MatrizDispersa md=(MatrizDispersa)contexto.getReg4Recibi().get(formato+"_"+bloque);
		int filaActual=contexto.getFilaFormula();
		if (md!=null){
			double total=0;
			ArrayList rows=md.getOrderRowsKeys();
			for (int index=0; index< rows.size();index++){
				double currentValue=0;
				int fila=Integer.parseInt(rows.get(index).toString());
					Object obj=md.getCell(fila,columna);
					if (obj!=null){
						try{
							Tipo4 t4=(Tipo4)obj;
							// The reference value is truncated to int, so '3.0' and '3.9' both
							// match row 3. Example: with current row 3 and reference/data cells of
							// 3/10, 4/20 and 3/5, the result is 15.0. A cell that fails the cast
							// or parse is printed and adds 0.
							if ((int)Double.parseDouble(t4.getValor_rep())==filaActual){
								obj=md.getCell(fila,columnaDato);
								if (obj!=null){
									t4=(Tipo4)obj;
									currentValue=Double.parseDouble(t4.getValor_rep());
								}
							}
						}
						catch(Exception e){e.printStackTrace();}
						
					}
				total=total+currentValue;
				// Rows after the FILA999999 row are not summed, but that row itself is.
				if (fila==FILA999999)break;
			}
			return new Double(total);			
		}
		return new Double(0.0);
    }
    
}
