/*
 * Raises one number to the power of another during formula evaluation. validarEstructura requires
 * exactly two operands and registers each in the variable map. solucionar turns each operand into
 * text, either a quoted literal with its quotes stripped or a variable value looked up through the
 * inherited getValueAt. It then parses both as doubles and returns Math.pow as a Double.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.ArrayList;
import java.util.HashMap;

public class PotenciaManager extends ISNULLManager {
    public PotenciaManager(Contexto contexto) {
        super(contexto);
        this.contexto = null;
        this.contexto = contexto;
    }

    public boolean validarEstructura(String[] datos, HashMap mapaVars) {

        if (datos == null) return false;

        if (datos.length != 2)
            return false;


        // Each operand, literal or not, is recorded as a key with Boolean false unless already
        // present, so existing entries are never overwritten.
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

        String base = datosVector[0].replaceAll("'","");
        String exponente = datosVector[1].replaceAll("'","");

        double baseInt = 0;

        // A leading quote marks a literal, so '2' becomes the text 2; any other operand is treated
        // as a variable name.
        if (datosVector[0].startsWith("'")) {
            base = datosVector[0].replaceAll("'","");
        } else {
            Object solucion = getValueAt(datosVector[0], (FuncionGenerica) f);

            // An unresolved variable ends the evaluation with an empty string, not a Double, so
            // callers receive a different type in that case.
            if (solucion == null) {
                return "";
            } else
                base = solucion.toString();
        }

        if (datosVector[1].startsWith("'")) {
            exponente = datosVector[1].replaceAll("'","");
        } else {
            Object solucion = getValueAt(datosVector[1], (FuncionGenerica) f);

            if (solucion == null) {
                return "";
            } else
                exponente = solucion.toString();
        }

        double exponenteInt = 0;
        try {
            // Text that is not a number, such as "abc", becomes a STORMParserException with code
            // C6E00056 carrying the current form, block and formula row.
            baseInt = Double.parseDouble(base);
        } catch (NumberFormatException exc) {
            throw new STORMParserException("El valor " + base + " no es una base valida", "C6E00056", new Object[]{
                                                   "El valor " + base + " no es una base valida", contexto.getFc().getFormato(), contexto.getFc().getBloque(),
                                                   new Integer(contexto.getFilaFormula()), new Integer(0), new Integer(contexto.getFc().getStrcotifo()),
                                                   new Integer(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo()
                                           });
        }

        try {
            exponenteInt = Double.parseDouble(exponente);
        } catch (NumberFormatException exc) {
            throw new STORMParserException("El valor " + exponente + " no es un exponente valido", "C6E00056", new Object[]{
                                                   "El valor " + exponente + " no es un exponente valido", contexto.getFc().getFormato(), contexto.getFc().getBloque(),
                                                   new Integer(contexto.getFilaFormula()), new Integer(0), new Integer(contexto.getFc().getStrcotifo()),
                                                   new Integer(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo()
                                           });
        }

        // For base '2' and exponent '3' the result is 8.0; Math.pow follows IEEE rules, so a
        // negative base with a fractional exponent gives NaN.
        double potencia = Math.pow(baseInt, exponenteInt);

        return new Double(potencia);
    }

}
