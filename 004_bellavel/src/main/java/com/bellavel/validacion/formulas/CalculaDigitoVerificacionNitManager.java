/*
 * Resolves a function that returns the check digit of a number held in a variable. solucionar
 * obtains the variable's value through the inherited getValueAt, truncates it to a long and hands
 * it to calculaDigitoChequeo, which computes a weighted sum modulo 11 using mod.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

public class CalculaDigitoVerificacionNitManager extends ISNULLManager implements
SolucionadorFuncion {
    public CalculaDigitoVerificacionNitManager(Contexto ctx) {
	super(ctx);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public Object solucionar(Funcion funcion) throws STORMParserException {
	String[] data = getDatos((FuncionGenerica) funcion);
	String varName = data[0];
	//el resultado viene como AXX_X_XXX_X
	
	Object solucion = getValueAt(varName, (FuncionGenerica) funcion);
	// An unresolved variable yields 0.0 instead of an error.
	if (solucion == null) {
		return new Double(0);
	}
	String strVarEval = solucion.toString();
	
	// The value is parsed as a double and truncated, so "900.0" becomes 900.
	return new Double(calculaDigitoChequeo((long) Double.parseDouble(strVarEval)));
    }

    private int calculaDigitoChequeo(long arg_nit){
	byte []lc_nit = new byte[15];
	int Li_sumatoria = 0;
	int Li_constante = 0;
	// convertir un long a un string
	String ls_caracteres_nit = Long.toString(arg_nit);
	// Input is padded with leading zeros to 15 characters. Longer input gets no padding and only
	// its first 15 characters are weighted. A minus sign makes parseInt fail.
	int li_total_nit = 15 - ls_caracteres_nit.length();
	
	int li_contador;
	// le introduce ceros a la izquierda
	for (li_contador = 0; li_contador < li_total_nit; li_contador++) {
	    ls_caracteres_nit = "0" + ls_caracteres_nit;
	}
	lc_nit = ls_caracteres_nit.getBytes();
	
	// recorrer las 15 posiciones con su constante
	for (li_contador = 0; li_contador < 15; li_contador++) {
	    // Each position has a fixed weight, so the sum is at most 4761, far below int overflow.
	    switch (li_contador) 
	    {
	    case 0: Li_constante = 71;  
	    break;
	    case 1: Li_constante = 67;
	    break;
	    case 2: Li_constante = 59;
	    break;
	    case 3: Li_constante = 53;
	    break;
	    case 4: Li_constante = 47;
	    break;
	    case 5: Li_constante = 43;
	    break;
	    case 6: Li_constante = 41;
	    break;
	    case 7: Li_constante = 37;
	    break;
	    case 8: Li_constante = 29;
	    break;
	    case 9: Li_constante = 23;
	    break;
	    case 10: Li_constante = 19;
	    break;
	    case 11: Li_constante = 17;
	    break;
	    case 12: Li_constante = 13;
	    break;
	    case 13: Li_constante = 7;
	    break;
	    case 14: Li_constante = 3;
	    break;
	    }
	    Li_sumatoria = Li_sumatoria + Integer.parseInt(String.valueOf((char) lc_nit[li_contador])) * Li_constante;
	}
	    
	// Remainders 0 and 1 are returned as is; other remainders become 11 minus the remainder.
	// Example: 1 pads to fourteen zeros and a 1, giving a sum of 1×3 = 3, remainder 3 and digit 8.
	int li_digito = mod(Li_sumatoria, 11);
	if(li_digito >=2){
	    li_digito = 11 - li_digito;
	}
	return li_digito;
	
    }

    private int mod(int dividendo, int divisor) {
	int residuo =0;
	// This gives the same result as % for the non-negative sums passed here.
	residuo = dividendo - (dividendo / divisor) * divisor;
	return residuo;
    }

    

}
