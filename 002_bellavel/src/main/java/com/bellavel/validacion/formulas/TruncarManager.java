/*
 * Truncates a numeric variable to a given number of decimal places and writes the result back into
 * the data-matrix cell it was read from. validarEstructura checks the call shape and registers the
 * variable name. solucionar reads the value through the inherited getValueAt and finds the source
 * cell through the variable's VR mapping in the formula context. It returns false when the value,
 * the VR or the cell is missing, and true otherwise, including for values that are not Double and
 * are left untouched.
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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

/**
 * Trunca un valor de una variable
 *
 */
public class TruncarManager extends ISNULLManager implements SolucionadorFuncion {
	
	/**
	 * A name starts with a letter or underscore, followed by letters, digits or underscores.
	 */
	protected static java.util.regex.Pattern variables = java.util.regex.Pattern.compile( "^[a-zA-Z_]([a-zA-Z0-9_]*)$");
	private static java.util.regex.Pattern numeros = java.util.regex.Pattern.compile("^\\'([0-9]+)\\'$");

	/**
	 * Constructor
	 * @param acontexto
	 * @throws Exception
	 */
	public TruncarManager(Contexto acontexto) throws Exception {
		super(acontexto);
	}

	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException {
		String[] data = getDatos((FuncionGenerica) funcion);
		String varName = data[0];
		// Quotes are removed, so "'2'" becomes "2" decimal places.
		String decimales = data[1].replaceAll("'", "");
		
		Object solucion = getValueAt(varName, (FuncionGenerica) funcion);
		if(solucion == null) {
			return new Boolean(false);
		}
		
		// Only Double values are truncated. Other types skip the write and still return true.
		if(solucion instanceof Double) {
			double valor  = ((Double) solucion).doubleValue();
			valor = this.truncar(valor, Integer.parseInt(decimales));
			//actualizar el valor en la matriz donde se tomo el valor
			HashMap varList = contexto.getFc().getMapVars();
			FuncionGenerica mapping = (FuncionGenerica) varList.get(varName);
			// The mapping's first parameter is the VR that gives the format, block, row and column
			// of the variable's cell.
			VR vr = (VR) mapping.getListaParams().get(0);
			if (vr == null) {
				System.out.println("VR IS NULL IN TRUNCAR");
				return new Boolean(false);
			}
			MatrizDispersa md = (MatrizDispersa) contexto.getReg4Recibi().get(vr.getFormulario() + "_" + vr.getBloque());
			int fila=Integer.parseInt(vr.getRenglon());
			// When the formula applies per row, the current formula row replaces the row fixed in
			// the VR.
			if(contexto.getFc().isAplvar()) {
				fila=contexto.getFilaFormula();
			}
			Tipo4 t4 = (Tipo4) md.getCell(fila, Integer.parseInt(vr.getColumna()));
			if(t4 == null) {
				System.out.println("T4 IS NULL IN TRUNCAR");
				return new Boolean(false);
			}
			t4.setValor_rep(valor + "");
			md.setCell(fila, Integer.parseInt(vr.getColumna()), t4);
		}
		return new Boolean(true);
	}

	@Override
	public boolean validarEstructura(String[] datos, HashMap mapaVars) {
		if(datos.length != 2) {
			return false;
		}
		java.util.regex.Matcher m = variables.matcher(datos[0]);
		if(!m.find()) {
			return false;
		}
		// An unknown variable is registered with a false placeholder. This happens before the
		// decimals check, so the name is registered even when that check fails.
		if(!mapaVars.containsKey(datos[0])) {
			mapaVars.put(datos[0], new Boolean(false));
		}
		m = numeros.matcher(datos[1]);
		if(!m.find()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Esta funcion trunca un numero a decimales incluyendo las cifras enteras:
	 * <br> por ejemplo el numero 5.5555 lo convierte en 5.55 no en 5.5.
	 * @param val
	 * @param decimales
	 * @return
	 */
	public static double truncar(double val, int decimales) {
		// NaN and infinities are returned unchanged because BigDecimal.valueOf cannot represent
		// them.
		if(Double.isNaN(val) || Double.isInfinite(val))
			return val;
		// RoundingMode.DOWN cuts toward zero, so 5.5555 with 2 gives 5.55 and -5.5555 gives -5.55.
		// valueOf works from the decimal string, so 0.29 keeps two decimals as 0.29.
		return BigDecimal.valueOf(val).setScale(decimales, RoundingMode.DOWN).doubleValue();
	}
}
