/*
 * Turns a date into its bimester: the four quoted arguments give format, block, reference column
 * and data column, and the sparse matrix stored in the context under format_block is scanned in
 * row-key order. The first row whose reference cell points at the current formula row and whose
 * data cell holds a yyyy/MM/dd date decides the result; otherwise the result is 0.0.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BuscaBimestreManagerRef extends ISNULLManager implements SolucionadorFuncion {
	public BuscaBimestreManagerRef(Contexto acontexto) throws Exception
	{
		super(acontexto);		
	}
	
	@Override
	public boolean validarEstructura(String[] datos, HashMap mapaVars) {
		// Exactly four arguments, each quoted and at least two characters long, so the substring
		// calls in solucionar that strip the quotes cannot go out of range.
		if(datos.length != 4)
			return false;
		for (int i = 0; i < datos.length; i++) {
			if(datos[i].length()< 2)
				return false;
			if(!datos[i].startsWith("'") || !datos[i].endsWith("'"))
				return false;			
		}
		return true;
	}
	
	public Object solucionar(Funcion funcion) throws STORMParserException {
		String [] data = getDatos((FuncionGenerica) funcion);
		String formato = data[0].substring (1, data[0].length()-1); 
		String bloque = data[1].substring(1, data[1].length()-1); 
		int columna = Integer.parseInt(data[2].substring(1, data[2].length()-1)); 
		int columnaDato = Integer.parseInt(data[3].substring(1, data[3].length()-1)); 
		MatrizDispersa md = (MatrizDispersa)contexto.getReg4Recibi().get(formato + "_" + bloque);
		int filaActual = contexto.getFilaFormula();
		if (md != null ) {
			ArrayList rows = md.getOrderRowsKeys();
			for (int index = 0; index < rows.size(); index++) {
				int fila = Integer.parseInt(rows.get(index).toString());
				Object obj = md.getCell(fila, columna);
				if (obj != null) {
					try {
						Tipo4 t4 = (Tipo4) obj;
						// La columna es referencia a otra fila
						if ( ((int) Double.parseDouble(t4.getValor_rep())) == filaActual) {
							obj = md.getCell(fila, columnaDato);
							if(obj != null){
								t4 = (Tipo4) obj;
								if (t4.getValor_rep() != null) {
									try {
										return new Double ( calculaBimestre(new SimpleDateFormat("yyyy/MM/dd").parse(t4.getValor_rep())));
									} catch (Exception e) {
									}
								}
					
							}
						}
					} catch (Exception e) {
						e.printStackTrace();		
					}
				}		
				if (fila == FILA999999)
					break;
			}
			return new Double(0);
		} else {
			return new Double(0);
		}
	}	
	
	private int calculaBimestre(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setTime(d);
		// Calendar months start at 0; after the second increment, halving maps months 1-2 to 1,
		// 3-4 to 2 and 11-12 to 6, e.g. May (5) gives 6/2 = 3.
		int mes = cal.get(Calendar.MONTH) + 1;
		mes++;
		return mes/2;
	}
}
