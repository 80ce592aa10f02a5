/*
 * Counts, or lists, the rows of an in-memory sparse matrix of reported cells that satisfy every
 * column comparison of a stored search. The function's first argument names a variable whose first
 * parameter is a BFC. BFCManager turns that BFC into a QueryBuilder, and its format, block and
 * Comparacion list drive a row scan instead of a SQL query. Two context variables steer the call:
 * bloqueBusqueda swaps the BFC block for the duration of the call, and filasBusqueda asks for the
 * matching row keys instead of their count. Each of them is removed once it is used.
 */
package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.storm.admin.objetos.BFC;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.formulas.ISNULLManager;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

public class BuscarOcurrenciasMemoria extends ISNULLManager{
	private Contexto contexto = null;
	
	public BuscarOcurrenciasMemoria(Contexto ctx){ 
		super(ctx);
		contexto = ctx;
	}
	
	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException{
		try{
			String[] data = getDatos((FuncionGenerica)funcion);
			// Only the first argument, the variable name, is used here.
			String varName = data[0];
			String oldBL = null;
			HashMap varList = contexto.getFc().getMapVars();
			FuncionGenerica mapping = ((FuncionGenerica)varList.get(varName));
			ArrayList listaParams = mapping.getListaParams();
			// The mapped function's first parameter must be a BFC; a missing variable or a
			// parameter of another type fails here and surfaces as the STORMParserException thrown
			// below.
			BFC abfc = ((BFC)listaParams.get(0));
			
			// Bloque alterno indicado en el contexto; se restaura al terminar
			if(contexto.getVariablesContexto().get("bloqueBusqueda") != null){
				oldBL = abfc.getBloque();
				abfc.setBloque(contexto.getVariablesContexto().get("bloqueBusqueda").toString());
			}
			
			QueryBuilder builder = BFCManager.generarQueryConBFC(contexto, abfc);
			String fmtOrigen = builder.getCodfor();
			String blkOrigen = builder.getCounca();
			HashMap mapRep = contexto.getReg4Recibi();
			// Matrices are keyed by format and block joined with an underscore, so codfor 12 and
			// counca 3 give the key 12_3.
			MatrizDispersa matrizOrigen = (MatrizDispersa)mapRep.get(fmtOrigen+"_"+blkOrigen);
			ArrayList<Integer> filas = new ArrayList<Integer>();
			// When there is no data for that format and block, the block is still restored, and
			// the result is an empty list or 0, depending on the filasBusqueda flag.
			if(matrizOrigen == null){
				if(oldBL != null){
					abfc.setBloque(oldBL);
					contexto.getVariablesContexto().remove("bloqueBusqueda");
				}
				if(contexto.getVariablesContexto().containsKey("filasBusqueda")){
					contexto.getVariablesContexto().remove("filasBusqueda");
					return filas;
				}
				else return 0;
			}
			int col;
			ArrayList<Comparacion> comps = builder.getComparacionesObj();
			ArrayList<Integer> rowKeys = matrizOrigen.getOrderRowsKeys();
			StringBuffer key = new StringBuffer();
			for (Comparacion comp : comps) {
				key.append(comp.getValorComp() + " ");
			}
			int aciertos=0;
			for (Integer rowKey : rowKeys) {
				// aciertos is reset for each row, and a row is kept only when every comparison
				// matches.
				aciertos = 0;
				for (Comparacion comp : comps) {
					col = Integer.parseInt(comp.getColumna());
					Tipo4 cell = (Tipo4)matrizOrigen.getCell(rowKey, col);
					String valorEncontrado;
					// An absent cell reads as 0, so it takes part in the numeric comparison as
					// zero.
					if(cell == null){
						valorEncontrado = "0";
					}
					else valorEncontrado = cell.getValor_rep();
					
					// Text values arrive from agregarComparacion wrapped in single quotes, for
					// example 'ABC', and are stripped back to ABC.
					String valorAConsultar = comp.getValorComp().replace("'", "");
					// The pattern accepts an optional minus sign, digits, an optional fraction and
					// an optional uppercase E exponent: -12.50 and 1.5E3 match, while 1e3 and 12.
					// do not.
					Pattern numeros = Pattern.compile("^(\\-)?[0-9]+(\\.[0-9]+)?(E(-)?[0-9]+)?$");
					boolean matchRep = numeros.matcher(valorEncontrado).matches();
					boolean matchComp = numeros.matcher(valorAConsultar).matches(); 
					// Only when both sides are numeric are they compared as doubles, so 5 and 5.00
					// are equal.
					if(matchRep && matchComp){
						double reportado = Double.parseDouble(valorEncontrado);
						double comparador = Double.parseDouble(valorAConsultar.replace("'", ""));
						
						if(this.operar(reportado, comparador, comp.getOperacion())){
							aciertos++;
						}	
					}
					else{
						// Si no son numeros se intenta comparar como fechas y, si falla, como texto
						try{
							// Dates in yyyy/MM/dd form are compared as epoch milliseconds. Any
							// parse failure falls through to a lexicographic comparison, where the
							// sign of compareTo is tested against 0, so > means the cell sorts
							// after the value.
							SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
							Date datEncon = fmt.parse(valorEncontrado);
							Date datConsul = fmt.parse(valorAConsultar);
							long reportado = datEncon.getTime();
							long comparador = datConsul.getTime();
							if(this.operar(reportado, comparador, comp.getOperacion())){
								aciertos++;
							}
						}
						catch(Exception exc){
							System.out.println("[Asignar Ocurrencias Memoria] Comparando valor en celda ("+valorEncontrado+") <> Valor comparacion ("+valorAConsultar+")");
							if(this.operar((long)valorEncontrado.compareTo(valorAConsultar), 0L, comp.getOperacion())){
								aciertos++;
							}
						}
						
					}
					
				}
				// Requiring aciertos > 0 means that an empty comparison list matches no row.
				if(aciertos == comps.size() && aciertos > 0){
					filas.add(rowKey);
				}
					
			}
			if(filas.size() > 1){
			}
			if(filas.size() == 0){
			}
			
			if(oldBL != null){
				abfc.setBloque(oldBL);
				contexto.getVariablesContexto().remove("bloqueBusqueda");
			}
			// The flag is consumed, so a later call returns a count unless the flag is set again.
			if(contexto.getVariablesContexto().containsKey("filasBusqueda")){
				contexto.getVariablesContexto().remove("filasBusqueda");
				return filas;
			}
			else return filas.size();
		}
		catch(Exception ex){
			// Any failure, including an unknown operator, is rethrown as a STORMParserException
			// carrying the formula's format, block, row and definition data.
			ex.printStackTrace();
			throw new STORMParserException(ex.getMessage(),"C6E00056",new Object[]{"[BUSCAR OCURRENCIAS MEMORIA] :" + ex.getMessage(),contexto.getFc().getFormato(),contexto.getFc().getBloque(),new Integer(contexto.getFilaFormula()),new Integer(0),new Integer(contexto.getFc().getStrcotifo()),new Integer(contexto.getFc().getStrcodefo()),contexto.getFc().getDedefo()});
		}
	}

	/**
	 * The == and = operators are synonyms. Any other operator string throws, and solucionar turns
	 * that into a STORMParserException.
	 */
	private boolean operar(double x, double y, String operador) throws Exception{
		if(operador.equals("==")) return x == y;
		else if(operador.equals("=")) return x == y;
		else if(operador.equals(">")) return x > y;
		else if(operador.equals("<")) return x < y;
		else if(operador.equals(">=")) return x >= y;
		else if(operador.equals("<=")) return x <= y;
		else if(operador.equals("!=")) return x != y;
		else throw new Exception("No es un operador valido " + operador);
	}
	
	/**
	 * Uses the same operator table as the double version, applied to date milliseconds and to
	 * compareTo results against 0.
	 */
	private boolean operar(long x, long y, String operador) throws Exception{
		if(operador.equals("==")) return x == y;
		else if(operador.equals("=")) return x == y;
		else if(operador.equals(">")) return x > y;
		else if(operador.equals("<")) return x < y;
		else if(operador.equals(">=")) return x >= y;
		else if(operador.equals("<=")) return x <= y;
		else if(operador.equals("!=")) return x != y;
		else throw new Exception("No es un operador valido " + operador);
	}
}
