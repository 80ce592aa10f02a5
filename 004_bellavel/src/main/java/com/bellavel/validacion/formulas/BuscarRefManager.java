/*
 * Resolves a function that finds, in the received sparse matrix of one form and block, the row
 * with the largest or smallest number in one variable's column, and returns the value in another
 * variable's column of that same row. validarEstructura accepts two variable names around a quoted
 * MAYOR or MENOR keyword and registers both names. solucionar resolves both names to VR
 * definitions through the form's variable map and scans every row once, tracking both extremes. It
 * then converts the chosen cell by its sign code into a Double, a Date or a String.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuscarRefManager implements SolucionadorFuncion {

    /** Cadena de caracteres que representa una variable */
    private static Pattern variables = Pattern.compile("^[a-zA-Z_]([a-zA-Z0-9_]*)$");
	Contexto contexto;
	public BuscarRefManager(Contexto acontexto) {
		contexto = acontexto;
	}

	@Override
	public Object solucionar(Funcion f) throws STORMParserException {
		
		
		FuncionGenerica fg = (FuncionGenerica) f;
		// The raw argument array is read directly: datos[0] and datos[2] are variable names and
		// datos[1] is the quoted keyword.
		String[] datos = (String[])(( String[])fg.getListaParams().get(0));
		String nomVar = datos[0];
		String nomVar2 = datos[2];
		//buscar el vr que trae la funcion
		
		HashMap varList = contexto.getFc().getMapVars();
		Funcion f2 = (Funcion)varList.get(nomVar);
		fg = (FuncionGenerica)f2;
		VR vr = (VR) fg.getListaParams().get(0);
		
		f2 = (Funcion)varList.get(nomVar2);
		fg = (FuncionGenerica)f2;
		VR vr2= (VR) fg.getListaParams().get(0);
		// Both columns are read from the matrix of the first VR's form and block; only the column
		// number of the second VR is used.
		MatrizDispersa md =(MatrizDispersa)contexto.getReg4Recibi().get(vr.getFormulario()+"_"+vr.getBloque());
                
		//Verificar si el VR no existe me lance un STORM_PARSER_EXCEPTION
		if(md ==null){
		    
		    
		    // C6E00036 reports that no received data exists for that form and block.
		    throw new STORMParserException(
			    "C6E00036",
			    "C6E00036",
			    new Object[] {
				    contexto.getFc().getDedefo(),
				    vr.getFormulario(),
				    vr.getBloque(),
				    "" + 0,
				    "" + 0,
				    "" + contexto.getFc().getStrcodefo(),
				    ""+contexto.getCotifo() });
		}
		
		ArrayList rows =md.getOrderRowsKeys();		
		Double mayor =null;
		Double menor =null;
		Tipo4 omayor =null;
		Tipo4 omenor =null;
		int columna1 = Integer.parseInt(vr.getColumna());
		int columna2 = Integer.parseInt(vr2.getColumna());
		// Example: column-1 values 5, 9 and 3 in successive rows give mayor 9 and menor 3, each
		// paired with the column-2 cell of its row. Strict comparisons keep the earlier row on
		// ties.
		for (int i = 0; i < rows.size(); i++) {
			String ik = rows.get(i).toString();
			int fila = Integer.parseInt(ik);
			
			// The row keyed 999999 is skipped.
			if (fila == 999999) {
				continue;
			}
			
			Tipo4 t4 = null;
			try {
				t4 = (Tipo4) md.getCell(fila, columna1);
			
			if(t4!=null){
				// A non-numeric value throws here; the catch logs it and the row is left out of
				// both extremes.
				Double val = Double.valueOf(t4.getValor_rep());
				if(mayor ==null){
					mayor =val;
					menor =val;
					omayor =(Tipo4)md.getCell(fila,columna2);
					omenor=omayor;
				}else{
					if(mayor <val){
						mayor =val;
						omayor =(Tipo4)md.getCell(fila,columna2) ;
					}else if(menor > val){						
						omenor=(Tipo4)md.getCell(fila,columna2);
						menor =val;
					}
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Tipo4 result;
		// Any keyword other than MAYOR, compared ignoring case, selects the minimum.
		if (datos[1].equalsIgnoreCase("'MAYOR'")) {
			// The chosen cell is null when no row had a numeric value or when the winning row has
			// no cell in the second column; both cases are reported as C6E00037.
			if (omayor == null){

			    throw new STORMParserException(
					"C6E00037",
					"C6E00037",
					new Object[] {
						contexto.getFc().getDedefo(),
						vr.getFormulario(),
						vr.getBloque(),
						"" + 0,
						vr.getColumna(),
						"" + contexto.getFc().getStrcodefo(),
						""+ contexto.getCotifo() });

			}
			result = omayor;
		} else {
			if (omenor == null){

			    throw new STORMParserException(
				    "C6E00037",
				    "C6E00037",
				    new Object[] {
					    contexto.getFc().getDedefo(),
					    vr.getFormulario(),
					    vr.getBloque(),
					    "" + 0,
					    vr.getColumna(),
					    "" + contexto.getFc().getStrcodefo(),
					    ""+contexto.getCotifo() });

			}
			result = omenor;
		}
		Object retorno=null;
		
		
		
		
		// Signo must be non-empty. A code of +, -, T or P yields a Double, F yields a Date parsed
		// as yyyy/MM/dd (C6E00012 on failure), and any other code yields the raw string.
		if (result.getSigno().charAt(0) == '+'
				|| result.getSigno().charAt(0) == '-'
				|| result.getSigno().charAt(0) == 'T'
				|| result.getSigno().charAt(0) == 'P') {
			retorno = new Double(result.getValor_rep());

		} else {
			if (result.getSigno().charAt(0) == 'F') {
				try {
					retorno = new SimpleDateFormat("yyyy/MM/dd").parse(result.getValor_rep());
				} catch (ParseException e) {

					throw new STORMParserException(
							"NO SE PUDO LEER UNA CELDA EN UN VR",
							"C6E00012",
							new Object[] {
									contexto.getFc().getDedefo(),
									vr.getFormulario(),
									vr.getBloque(),
									0,
									vr.getColumna(),
									"" + contexto.getFc().getStrcodefo(),
									""+ contexto.getCotifo() });
				}
			} else {
				retorno = result.getValor_rep();
			}
		}
		return retorno;
	}
	
	@Override
	  public boolean validarEstructura(String[] datos, HashMap mapaVariables) {
	    // Primero se verifica los limites
	    if (datos == null) {
	      return false;
	    }
	    //Se verifica por defecto que sea 3 parametros los que inserten
	    	if(datos.length != 3) {
			return false;
	    }
	  //Si alguno de los parametro no corresponda a un vr entonces
		Matcher m = variables.matcher(datos[0]);
		if (!m.find()) {
			return false;
		}
	    m = variables.matcher(datos[2]);
	    if (!m.find()) {
	      return false;
	    }
	    //Se verifica que si el parametro 2 sea mayor o menor
	    if(!(datos[1].equalsIgnoreCase("'mayor'") || datos[1].equalsIgnoreCase("'menor'"))) {
	    	return false;
	    }
	    // Se registran los VR en el mapa de variables
	    if (!mapaVariables.containsKey(datos[0])) {
	      mapaVariables.put(datos[0], new Boolean(false));
	    }
	    if (!mapaVariables.containsKey(datos[2])) {
	      mapaVariables.put(datos[2], new Boolean(false));
	    }
	    return true;
	  }
}
