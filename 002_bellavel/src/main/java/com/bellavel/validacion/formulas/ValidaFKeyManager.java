/*
 * Checks that rows of one received form block sharing a key value also agree on a chosen set of
 * columns. Parameters are quoted numbers: form, block, key column and one or more compared
 * columns, a shape validarEstructura enforces. solucionar loads the block's sparse matrix from the
 * context, drops the totals row, and for each keyed row scans the later rows, recording error
 * C6E00050 through the context for each later row with the same key whose compared values differ.
 * Errors are collected rather than thrown, and the result is true whenever the matrix exists.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidaFKeyManager implements SolucionadorFuncion {
    Contexto contexto;
    private int totalFilas;

    /**
     * Matches a whole parameter made of digits wrapped in single quotes, for example '12'.
     */
    private static Pattern numeros = Pattern.compile("^\\'([0-9]+)\\'$");

    public ValidaFKeyManager(Contexto acontexto) {
        contexto = acontexto;
    }

    @Override
    public Object solucionar(Funcion funcion) throws STORMParserException {
        // The totals row index is reloaded on every call so it can be left out of the key
        // comparison.
        totalFilas = ConfiguracionServer.getTotalFilas();
        FuncionGenerica fg = (FuncionGenerica) funcion;
        // Parameter layout: [0] form, [1] block, [2] key column, [3..] columns whose values must
        // match among rows with equal keys.
        String[] params = (String[]) fg.getListaParams().get(0);

        String formulario = params[0].replaceAll("'", "");
        String bloque = params[1].replaceAll("'", "");

        //Obtiene la columna:
        int column = Integer.parseInt(params[2].replaceAll("'", ""));

        MatrizDispersa md = (MatrizDispersa) contexto.getReg4Recibi()
                .get(formulario + "_" + bloque);

        // A block absent from the received data is reported with C4E00012 and makes the function
        // false without comparing anything.
        if (md == null) {
            contexto.agregarError("C4E00012", new Object[] {formulario, bloque});
            return new Boolean(false);
        }

        // Quotes are stripped in place in the caller's array so the compared column numbers can be
        // parsed in both loops below.
        for (int j = 3; j < params.length; j++) {
            params[j] = params[j].replaceAll("'", "");
        }

        ArrayList rows0 = md.getOrderRowsKeys();

        ArrayList rows = new ArrayList();

        // Se excluye la fila de totales
        for (int i = 0; i < rows0.size(); i++) {
            String dat = rows0.get(i).toString();
            // Row keys are compared as text, so the totals row is skipped only when its key prints
            // exactly as totalFilas.
            if (dat.equals(totalFilas + "")) {
                continue;
            }
            rows.add(dat);
        }

        /*
        * Se recorren todas las filas y se compara contra el resto en
        * busqueda de llaves repetidas. Si se encuentra alguna llave
        * repetida se comparan las columnas que se piden, si se encuentra
        * alguna columna diferente entonces se muestra el error. si resulta
        * que hay dos o mas llaves repetidas y ninguna diferencia en las
        * columnas de consulta entonces no se muestra error porque las
        * columnas que se leen son las unicas que importan en este
        * servicio
        */

        for (int i = 0; i < rows.size(); i++) {
            int row = (Integer.parseInt(rows.get(i).toString()));
            Tipo4 t4 = (Tipo4) md.getCell(row, column);
            if (t4 == null || t4.getValor_rep() == null ||
                    t4.getValor_rep().equals("")) {
                // Rows with an empty key value take no part, neither as the start row nor as a
                // match.
                continue;
            }

            int position = i + 1;

            // Holds the start row's compared values by parameter position (index j - 3), with null
            // for an empty cell, so two empty cells count as equal.
            ArrayList datos = new ArrayList();

            String columnas = "";
            for (int j = 3; j < params.length; j++) {
                int columnSig = (Integer.parseInt(params[j]));
                columnas += " " + columnSig;
                Tipo4 t4sig = (Tipo4) md.getCell(row, columnSig);
                if (t4sig == null || t4sig.getValor_rep() == null ||
                        t4sig.getValor_rep().equals("")) {
                    datos.add(null);
                } else {
                    datos.add(t4sig.getValor_rep());
                }
            }

            while (position < rows.size()) {
                int rowSig =
                        (Integer.parseInt(rows.get(position).toString()));

                Tipo4 t41 = (Tipo4) md.getCell(rowSig, column);
                if (t41 == null || t41.getValor_rep() == null ||
                        t41.getValor_rep().equals("")) {
                    position++;
                    continue;
                }

                // Example: rows 1, 2, 3 with keys A, B, A; starting at row 1, row 2 is skipped and
                // row 3 is compared and then removed, leaving rows 1 and 2 for the outer loop.
                if (t41.getValor_rep().equals(t4.getValor_rep())) {
                    for (int j = 3; j < params.length; j++) {
                        int columnSig = (Integer.parseInt(params[j]));
                        Tipo4 t4sig = (Tipo4) md.getCell(rowSig, columnSig);
                        String dato = null;
                        if (t4sig == null || t4sig.getValor_rep() == null ||
                                t4sig.getValor_rep().equals("")) {
                            dato = null;
                        } else {
                            dato = t4sig.getValor_rep();
                        }

                        String original = (String) datos.get(j -3);

                        if ((original == null && dato == null) ||
                                (original != null && dato != null &&
                                 original.equals(dato))) {
                            continue;
                        } else {
                            // Error arguments are key column, compared column list, both row
                            // numbers, form and block; the break reports only the first differing
                            // column of a pair.
                            contexto.agregarError("C6E00050",
                                                  new Object[] { "" +
                                                                 column, columnas,
                                                                 "" + row,
                                                                 "" + rowSig,
                                                                 formulario,
                                                                 bloque,
                                                                 String.valueOf(row),
                                                                 "0",
                                                                 String.valueOf(contexto.getFc().getStrcodefo()),
                                                                 String.valueOf(contexto.getCotifo()) });
                            break;
                        }
                    }
                    // The matching row is removed whether or not it differed, so each duplicate is
                    // checked only against the first row carrying its key; position stays put
                    // because the next row shifts into it.
                    rows.remove(position);
                } else {
                    position++;
                }

            }

        }
        return new Boolean(true);
    }

    /**
     * Accepts no parameters at all, or more than three where every one is a quoted digit string;
     * three or fewer are rejected. The variable map is not consulted.
     */
    public boolean validarEstructura(String[] datos, HashMap mapaVariables) {
        if (datos == null) {
            return true;
        }

        if (datos.length > 3) {
            for (int i = 0; i < datos.length; i++) {
                Matcher m = numeros.matcher(datos[i]);
                if (!m.find()) {
                    return false;
                }
            }
            return true;

        } else {
            return false;
        }
    }
}
