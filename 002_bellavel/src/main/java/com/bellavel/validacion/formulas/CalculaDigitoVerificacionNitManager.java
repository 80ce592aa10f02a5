/*
 * Computes a check digit for the numeric value of a variable. The value is truncated to a long,
 * left-padded with zeros to 15 digits, and each digit is multiplied by a fixed weight, from 71 on
 * the leftmost down to 3 on the rightmost. The weighted sum is reduced modulo 11. Remainders 0 and
 * 1 are returned as they are; any other remainder r becomes 11 - r.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;

public class CalculaDigitoVerificacionNitManager extends ISNULLManager implements SolucionadorFuncion {


    public CalculaDigitoVerificacionNitManager(Contexto ctx) throws Exception {
        super(ctx);
    }


    public Object solucionar(Funcion funcion) throws STORMParserException {
        String[] data = getDatos((FuncionGenerica)funcion);
                String varName = data[0];

                // A variable with no value gives 0.0 without computing a digit.
                Object solucion = getValueAt(varName,(FuncionGenerica)funcion);
                if( solucion==null)
                    return new Double(0);
                String strVarEval = solucion.toString();
                // The value is formatted, reparsed and then truncated, so 123.9 is checked as 123.
                return new Double(calculaDigitoChequeo((long) Double.parseDouble(strVarEval) ));
    }

    private int calculaDigitoChequeo(long arg_nit){
        byte[] lc_nit = new byte[15];
        int li_total_nit,li_digito;
        int Li_sumatoria=0, Li_constante=0;
        String ls_caracteres_nit = Long.toString(arg_nit);
        // Worked example: 1 becomes fourteen zeros followed by 1, so only the last digit counts: 1
        // x 3 = 3, the remainder is 3, and the result is 8. For 4 the sum is 12, the remainder is
        // 1, and 1 is returned.
        li_total_nit = 15 - ls_caracteres_nit.length();
        int li_contador;
        for(int i=0; i<li_total_nit; i++){
            ls_caracteres_nit = "0" + ls_caracteres_nit;
        }
        // The digits are read back one character at a time and converted with Integer.parseInt.
        lc_nit = ls_caracteres_nit.getBytes();
        for(li_contador = 0; li_contador<15; li_contador++){
            switch(li_contador){
            case 0:
                Li_constante = 71;
                break;
            case 1:
                Li_constante = 67;
                break;
            case 2:
                Li_constante = 59;
                break;
            case 3:
                Li_constante = 53;
                break;
            case 4:
                Li_constante = 47;
                break;
            case 5:
                Li_constante = 43;
                break;
            case 6:
                Li_constante = 41;
                break;
            case 7:
                Li_constante = 37;
                break;
            case 8:
                Li_constante = 29;
                break;
            case 9:
                Li_constante = 23;
                break;
            case 10:
                Li_constante = 19;
                break;
            case 11:
                Li_constante = 17;
                break;
            case 12:
                Li_constante = 13;
                break;
            case 13:
                Li_constante = 7;
                break;
            case 14:
                Li_constante = 3;
                break;
            }
            Li_sumatoria = Li_sumatoria + (Integer.parseInt(String.valueOf((char)lc_nit[li_contador]))*Li_constante);
        }
        li_digito = mod(Li_sumatoria,11);
        if (li_digito>=2) {
            li_digito = 11 - li_digito;
        }
        return li_digito;
    }

    /**
     * calcula el residuo de la division entera entre dos numeros que le llegan
     *  @param dividendo un numero entero que va a servir de dividendo
     *  @param divisor un numero entero que va a ser el divisor
     *  @return el residuo de la division
     */
    private int mod(int dividendo, int divisor){
        // Truncating division makes this equal to the % operator; the sum is never negative here,
        // so the remainder lies between 0 and 10.
        int residuo = dividendo - (dividendo/divisor)*divisor;
        return residuo;
    }
}
