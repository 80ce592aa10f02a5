/*
 * Resolves a four-argument formula function that returns a date taken from received data. The
 * quoted format and block select a sparse matrix from the context's received registers. Rows are
 * walked in order until one whose reference column holds the current formula row number; a type
 * column on that row then chooses which date column to read. That date becomes the first day of
 * its two-month period, or, when isfinal is set, day 15 of the month after that period. If no
 * usable date is found, a STORMParserException is thrown whose message says whether the row was
 * found.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BuscaFIOFFBimestreManagerRef extends ISNULLManager implements SolucionadorFuncion {
    private boolean isfinal;

    public BuscaFIOFFBimestreManagerRef(Contexto acontexto) throws Exception {
        this(acontexto, false);
    }

    public BuscaFIOFFBimestreManagerRef(Contexto acontexto, boolean isfinal) throws Exception {
        super(acontexto);
        this.isfinal = isfinal;
    }

    /**
     * Requires exactly four arguments, each at least two characters long and wrapped in single
     * quotes, because solucionar strips the first and last character of every argument by
     * position.
     */
    public boolean validarEstructura(String[] datos, HashMap mapaVars) {
        if (datos.length != 4)
            return false;
        for (int i = 0; i < datos.length; i++) {
            if (datos[i].length() < 2)
                return false;
            if (!datos[i].startsWith("'") || !datos[i].endsWith("'"))
                return false;
        }
        return true;
    }

    public Object solucionar(Funcion funcion) throws STORMParserException {
        String[] data = getDatos((FuncionGenerica) funcion);
        String formato = data[0].substring(1, data[0].length() - 1);
        String bloque = data[1].substring(1, data[1].length() - 1);
        // Both column indexes are parsed outside any try block, so a non-numeric argument such as
        // '1a' propagates a NumberFormatException to the caller.
        int columna = Integer.parseInt(data[2].substring(1, data[2].length() - 1));
        int columnaDato = Integer.parseInt(data[3].substring(1, data[3].length() - 1));
        MatrizDispersa md = (MatrizDispersa) contexto.getReg4Recibi().get(formato + "_" + bloque);
        int filaActual = contexto.getFilaFormula();
        boolean encontro = false;
        if (md != null) {
            ArrayList rows = md.getOrderRowsKeys();
            for (int index = 0; index < rows.size(); index++) {
                int fila = Integer.parseInt(rows.get(index).toString());
                Object obj = md.getCell(fila, columna);
                if (obj != null) {
                    try {
                        Tipo4 celda = (Tipo4) obj;
                        // The reference value is parsed as a double and truncated, so "5.0" and
                        // "5.7" both match formula row 5.
                        if ((int) Double.parseDouble(celda.getValor_rep()) == filaActual) {
                            encontro = true;
                            obj = md.getCell(fila, columnaDato);
                            if (obj != null) {
                                celda = (Tipo4) obj;
                                if (celda.getValor_rep() != null) {
                                    try {
                                        String valorTipo = celda.getValor_rep();
                                        int columnaFecha = -1;
                                        // A type value of exactly "2" reads the date from column
                                        // 760; any other value reads column 660.
                                        if (valorTipo.equals("2")) {
                                            columnaFecha = 760;
                                        } else {
                                            columnaFecha = 660;
                                        }
                                        obj = md.getCell(fila, columnaFecha);
                                        celda = (Tipo4) obj;
                                        if (celda != null && celda.getValor_rep() != null && celda.getValor_rep().length() > 0) {
                                            // Dates must be in yyyy/MM/dd form; a parse failure is
                                            // swallowed by the inner catch, and the scan moves on
                                            // to the next row with encontro still true.
                                            Date d = calculaFIOFF(new SimpleDateFormat("yyyy/MM/dd").parse(celda.getValor_rep()));
                                            return d;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A cast or number failure on this row is printed, and the scan continues
                        // with the next row.
                        e.printStackTrace();
                    }
                }
                // Rows are processed up to and including FILA999999, inherited from ISNULLManager;
                // later keys are never examined.
                if (fila == FILA999999)
                    break;
            }
        }
        String extra = "";
        // Reaching here means no date was returned; encontro makes the message point either at the
        // date or at the missing row.
        if (encontro)
            extra = ". Verificar Fecha";
        else
            extra = ". CP no encontrado";
        throw new STORMParserException(
               "Error, no encontro la fecha",
                "C6E00010", new Object[]{contexto.getFc().getDedefo() + extra, formato, bloque, "" + filaActual, "" + columnaDato, "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo()});
    }

    /**
     * Example: for a date in August, calculaBimestre gives 4. Without isfinal the month is 7,
     * giving July 1 of the same year; with isfinal it is 9, giving September 15. A December date
     * with isfinal gives month 13, which becomes January 15 of the next year.
     */
    private Date calculaFIOFF(Date d) {
        int bim = calculaBimestre(d);
        int mes = -1;
        if (!isfinal)
            mes = ((bim * 2) - 1);
        else
            mes = ((bim * 2) + 1);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(d);
        // Days 1 and 15 exist in every month, so moving to the target month never rolls the date
        // over; the input's time of day is kept.
        if (!isfinal)
            cal.set(Calendar.DAY_OF_MONTH, 1);
        else
            cal.set(Calendar.DAY_OF_MONTH, 15);
        if (!isfinal)
            cal.set(Calendar.MONTH, (mes - 1));
        else if (mes < 13)
            cal.set(Calendar.MONTH, (mes - 1));
        else {
            // Month 13 only arises for the sixth bimester with isfinal, and it wraps to January of
            // the following year.
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
            cal.set(Calendar.MONTH, 0);
        }
        return cal.getTime();
    }

    private int calculaBimestre(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(d);
        int mes = cal.get(Calendar.MONTH) + 1;
        // Integer division pairs the months: 1-2 give 1, 3-4 give 2, and so on up to 11-12, which
        // give 6.
        return ((mes + 1) / 2);
    }
}
