/*
 * Averages the numeric cells of one column in a received form block. The parameters name the form,
 * block and column. The form and block select a MatrizDispersa from the context's received
 * records, and each row other than the totals row adds its cell value to a running sum and count.
 * Unlike the minimum function, a block that was not received is an error here.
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

public class PromedioManager extends ISNULLManager {
    public PromedioManager(Contexto contexto) {
        super(contexto);
        this.contexto = null;
        this.contexto = contexto;
    }

    /**
     * Valid only with exactly three parameters; mapaVars is not modified.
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

        // Keys in the received records are "form_block" with quotes removed, so the parameters
        // '10' and '2' look up 10_2.
        MatrizDispersa md = (MatrizDispersa)contexto.getReg4Recibi().get(formato+"_"+bloque);
        if (md == null)
            throw new STORMParserException("", "C6E00056", new Object[]{
                                                   "[PROMEDIO] : No se recibio el Formulario " + formato + ", Bloque " + bloque, contexto.getFc().getFormato(), contexto.getFc().getBloque(),
                                                   new Integer(contexto.getFilaFormula()), new Integer(0), new Integer(contexto.getFc().getStrcotifo()),
                                                   new Integer(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo()
                                           });
        int col = Integer.parseInt(columna);
        boolean primeraCelda = true;
        double runningSum=0;
        // Only non-null cells are counted, so empty cells change neither the sum nor the count:
        // cells 4 and 6 with a missing third give 10/2 = 5.0.
        double cantCeldas = 0;
        Iterator filas = md.getRowsKeys();

        while (filas.hasNext()) {
            int fila = ((Integer)filas.next()).intValue();
            // The totals row (FILA999999) is left out of both the sum and the count.
            if (fila == FILA999999) continue;
            String currCelda = "Formulario " + formato + ", " + "Bloque " + bloque + ", " +
                               "Fila " + fila + ", " + "Columna " + columna;
            Tipo4 celda = (Tipo4)md.getCell(fila, col);
            if (celda == null) {
                continue;
            }
            // Only cells whose trimmed sign begins with '+', '-' or 'T' may be averaged; anything
            // else aborts with error C6E00056 naming the cell.
            if (celda.getSigno().trim().charAt(0) != '+' && celda.getSigno().trim().charAt(0) != '-' &&
                celda.getSigno().trim().charAt(0) != 'T')
                throw new STORMParserException("", "C6E00056", new Object[]{
                                                       "[MAXIMO] : La celda no es de tipo numerico " + currCelda, contexto.getFc().getFormato(), contexto.getFc().getBloque(),
                                                       new Integer(contexto.getFilaFormula()), new Integer(0), new Integer(contexto.getFc().getStrcotifo()),
                                                       new Integer(contexto.getFc().getStrcodefo()), contexto.getFc().getDedefo()
                                               });


            double val = Double.parseDouble(celda.getValor_rep());
            runningSum +=val;
            cantCeldas++;
        }

        // When no cell is counted, 0.0/0.0 yields NaN rather than an exception.
        return new Double(runningSum/cantCeldas);
    }
}
