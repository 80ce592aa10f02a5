/*
 * Computes the remainder of dividing one number by another during formula evaluation.
 * validarEstructura requires two operands and registers each in the variable map. solucionar reads
 * each operand as a quoted literal with its quotes stripped, or as a variable value from
 * getValueAt. It parses both as doubles and returns the Java floating-point remainder as a Double.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.ArrayList;
import java.util.HashMap;

public class ResiduoManager extends ISNULLManager {
    public ResiduoManager(Contexto contexto) {
        super(contexto);
        this.contexto = null;
        this.contexto = contexto;
    }

    public boolean validarEstructura(String[] datos, HashMap mapaVars) {

        if (datos == null) return false;

        if (datos.length != 2)
            return false;


        // Both operands are added as keys with Boolean false only if missing, so earlier entries
        // keep their values; quoted literals are registered too.
        if (!mapaVars.containsKey(datos[0])) {
            mapaVars.put(datos[0], new Boolean(false));
        }

        if (!mapaVars.containsKey(datos[1])) {
            mapaVars.put(datos[1], new Boolean(false));
        }
        return true;
    }

    public Object solucionar(Funcion f) throws STORMParserException {
        FuncionGenerica fg = (FuncionGenerica)f;

        ArrayList listaParametros = fg.getListaParams();
        String[] datosVector = (String[])listaParametros.get(0);

        String dividendo = datosVector[0].replaceAll("'","");
        String divisor = datosVector[1].replaceAll("'","");

        double dividendoInt = 0;

        // Quoted operands are literals, so '7' yields 7; unquoted ones are variable names resolved
        // through getValueAt.
        if (datosVector[0].startsWith("'")) {
            dividendo = datosVector[0].replaceAll("'","");
        } else {
            Object solucion = getValueAt(datosVector[0], (FuncionGenerica) f);

            // A variable without a value stops evaluation and returns an empty string instead of a
            // Double.
            if (solucion == null) {
                return "";
            } else
                dividendo = solucion.toString();
        }

        if (datosVector[1].startsWith("'")) {
            divisor = datosVector[1].replaceAll("'","");
        } else {
            Object solucion = getValueAt(datosVector[1], (FuncionGenerica) f);

            if (solucion == null) {
                return "";
            } else
                divisor = solucion.toString();
        }

        double divisorInt = 0;
        try {
            // Non-numeric operand text raises a STORMParserException with code C6E00056 carrying
            // the current form, block and formula row.
            dividendoInt = Double.parseDouble(dividendo);
        } catch (NumberFormatException exc) {
            throw new STORMParserException("El valor " + dividendo + " no es un dividendo valido", "C6E00056", new Object[]{
                                                   "El valor " + dividendo + " no es un dividendo valido", contexto.getFc().getFormato(), contexto.getFc().getBloque(),
                                                   new Integer(contexto.getFilaFormula()), new Integer(0), new Integer(contexto.getFc().getStrcotifo()),
                                                   new Integer(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo()
                                           });
        }

        try {
            divisorInt = Double.parseDouble(divisor);
        } catch (NumberFormatException exc) {
            throw new STORMParserException("El valor " + divisor + " no es un divisor valido", "C6E00056", new Object[]{
                                                   "El valor " + divisor + " no es un divisor valido", contexto.getFc().getFormato(), contexto.getFc().getBloque(),
                                                   new Integer(contexto.getFilaFormula()), new Integer(0), new Integer(contexto.getFc().getStrcotifo()),
                                                   new Integer(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo()
                                           });
        }

        // The % operator on doubles takes the sign of the dividend: 7 % 3 is 1.0, -7 % 3 is -1.0,
        // and a divisor of 0 gives NaN instead of an exception.
        double residuo = dividendoInt % divisorInt;

        return new Double(residuo);
    }

}
