/*
 * Computes the smallest numeric value in one column of a received form block. The three parameters
 * name the form, the block and the column. solucionar joins the form and block as "form_block" to
 * fetch a MatrizDispersa from the context's received records, walks its row keys, skips empty
 * cells, checks each cell's sign marker and keeps a running minimum. validarEstructura only checks
 * that exactly three parameters were given.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MinimoManager extends ISNULLManager {
    public MinimoManager(Contexto contexto) {
        super(contexto);
        this.contexto = null;
        this.contexto = contexto;
    }

    /**
     * Accepts the call only when exactly three parameters are present; null or any other count is
     * rejected, and mapaVars is left untouched.
     */
    public boolean validarEstructura(String[] datos, HashMap mapaVars) {

        if (datos == null) return false;

        if (datos.length != 3)
            return false;

        return true;
    }

    public Object solucionar(Funcion f) throws STORMParserException {

        FuncionGenerica fg = (FuncionGenerica) f;

        ArrayList listaParametros = fg.getListaParams();
        String[] datosVector = (String[])listaParametros.get(0);

        String formato = datosVector[0].replaceAll("'","");
        String bloque = datosVector[1].replaceAll("'","");
        String columna = datosVector[2].replaceAll("'","");

        // A block that was not received yields 0.0 rather than an error, unlike the average
        // function.
        MatrizDispersa md = (MatrizDispersa)contexto.getReg4Recibi().get(formato+"_"+bloque);
        if (md == null) return new Double(0);
        int col = Integer.parseInt(columna);
        boolean primeraCelda = true;
        // If no row contributes a cell, primeraCelda stays true and the method returns this
        // initial 0.0.
        double min = 0;
        Iterator filas = md.getRowsKeys();
        while (filas.hasNext()) {
            int fila = ((Integer)filas.next()).intValue();
            // The totals row (FILA999999) is never part of the minimum.
            if (fila == FILA999999) continue;
            String currCelda = "Formulario " + formato + ", " + "Bloque " + bloque + ", " +
                               "Fila " + fila + ", " + "Columna " + columna;
            Tipo4 celda = (Tipo4)md.getCell(fila, col);
            if (celda == null) {
                continue;
            }
            // Cells whose trimmed sign starts with '+', '-' or 'T' are the numeric ones; any other
            // leading character aborts the whole formula with error C6E00056 naming the offending
            // cell.
            if (celda.getSigno().trim().charAt(0) != '+' &&  celda.getSigno().trim().charAt(0) != '-' && celda.getSigno().trim().charAt(0) != 'T')
                throw new STORMParserException("", "C6E00056", new Object[]{
                                                       "[MINIMO] : La celda no es de tipo numerico " + currCelda, contexto.getFc().getFormato(), contexto.getFc().getBloque(),
                                                       new Integer(contexto.getFilaFormula()), new Integer(0), new Integer(contexto.getFc().getStrcotifo()),
                                                       new Integer(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo()
                                               });

            // A value_rep that is not numeric text makes parseDouble throw NumberFormatException,
            // which is not caught here.
            double val = Double.parseDouble(celda.getValor_rep());
            // The first counted cell seeds the minimum, so a column of positive values is not
            // clamped to the initial 0; for values 5, -2, 7 the minimum goes 5, then -2, and stays
            // -2.
            if (primeraCelda == true) {
                min = val;
                primeraCelda = false;
            } else {
                if (val < min) {
                    min = val;
                }
            }
        }

        return new Double(min);
    }
}
