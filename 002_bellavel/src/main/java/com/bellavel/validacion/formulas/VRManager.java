/*
 * Resolves VR references in validation formulas to the value of one cell of a received form. The
 * first parameter of the generic function names form, block, row and column. solucionar2 finds the
 * sparse matrix stored in the context under "form_block" and, when the formula is applied row by
 * row, replaces the written row with the formula's current row. It then converts the cell's text
 * by its sign code into a Double, a Date or a String. A missing matrix or empty cell becomes 0.0
 * when the function is flagged esNull, null when returnNull is set, and otherwise a
 * STORMParserException; obtenerRetorno repeats the conversion as a static helper for a cell
 * already fetched.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Administra el pedido de solucion de funciones VR al parser. Ademas separa el
 * trabajo cuando el formulario origen es el pivote
 */
public class VRManager implements Solucionador {
    /**
     * Supplies the received matrices, the formula being evaluated and its format, block and
     * current row; it is read on every call and never replaced after construction.
     */
    private Contexto contexto;

    /**
     * When true, a missing form or empty cell yields null instead of an exception; the
     * one-argument constructor keeps this default.
     */
    private boolean returnNull = true;

    /**
     * Location "form_block_row_column" of the cell being read, kept only to build the conversion
     * error messages.
     */
    private String locVr;

    /**
     * Row index reserved for totals, reloaded from the server configuration on each call; a VR
     * that points at it keeps its written row even in row-by-row formulas.
     */
    private int totalFilas;

    public VRManager(Contexto contexto) {
        this.contexto = contexto;
    }

    /**
     * Pass retNull false to make unresolved references fail with C6E00002 or C6E00003 instead of
     * returning null.
     */
    public VRManager(Contexto contexto, boolean retNull) {
        this.contexto = contexto;
        this.returnNull = retNull;
    }

    @Override
    public Object solucionar(Funcion f) throws STORMParserException {
        // All resolution work lives in solucionar2, which callers can also invoke directly.
        Object sol = solucionar2(f);
        return sol;

    }

    public Object solucionar2(Funcion f) throws STORMParserException {
        totalFilas = ConfiguracionServer.getTotalFilas();
        FuncionGenerica funG = (FuncionGenerica) f;
        ArrayList lp = funG.getListaParams();

        // Only a VR as first parameter is handled; any other shape falls through to the CPE010
        // exception at the end.
        if (lp != null && lp.size() != 0 && lp.get(0) instanceof VR) {

            VR vr = (VR) lp.get(0);
            String strcodfor = vr.getFormulario();
            String strcounca = vr.getBloque();

            // Si la validación está siendo aplicada a todos los formularios y
            // el formato referenciado es el de la fórmula, se usa el bloque
            // de la fórmula
            if (contexto.getFc().isAplvar() && contexto.getFc().isAplicaATodos()
                    && (contexto.getFormatoFormula() == Integer.parseInt(strcodfor))) {
                strcounca = String.valueOf(contexto.getBloqueFormula());
            }
            // Same "form_block" key under which the context stores each received matrix, for
            // example form 10 and block 3 give "10_3".
            String key = strcodfor + "_" + strcounca;

            // A null map of received matrices is treated like a missing matrix, so both lead to
            // the Reg4Recibi == null branch.
            MatrizDispersa Reg4Recibi = (contexto.getReg4Recibi() == null) ? null
                    : (MatrizDispersa) contexto.getReg4Recibi().get(key);
            int fila = -1;

            // fila : parseo y corrección de la fila de referencia
            fila = Integer.parseInt(vr.getRenglon());

            // For a per-row formula and a reference other than the totals row, the written row is
            // replaced by the formula's current row, either because the VR targets the formula's
            // own format and block or because the referenced format's descriptor reports that
            // block through isStrTipFor; this test uses the VR's block as written, not the one
            // possibly overridden above.
            if (fila != totalFilas && contexto.getFc().isAplvar()) {
                if (contexto.getFc().getFormato().equals(vr.getFormulario())
                        && contexto.getFc().getBloque().equals(vr.getBloque())) {
                    fila = contexto.getFilaFormula();
                } else {
                    if (((Str_Grl_Formatos_VO) contexto.getReg2Enviar().get(vr.getFormulario()))
                            .isStrTipFor(Integer.parseInt(vr.getBloque()))) {
                        fila = contexto.getFilaFormula();
                    }
                }
            }

            // esNull is checked before returnNull, so summing functions see 0.0 for a missing form
            // even when returnNull is set.
            if (Reg4Recibi == null) {
                if (funG.esNull()) {
                    return new Double(0);
                }
                if (returnNull) {
                    return null;
                }
                throw new STORMParserException("C6E00002 = NO SE ENCUENTRA EL FORMULARIO ORIGEN PARA UBICAR LA INFORMACION (BLOQUE {0} FORMATO {1})", "C6E00002",
                        new Object[] { contexto.getFc().getDedefo(), strcodfor, strcounca, new Integer(fila), vr.getColumna(),
                                "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo() });

            } else {

                locVr = strcodfor + "_" + strcounca + "_" + fila + "_" + vr.getColumna();

                // The column text must be an integer; a non-numeric column raises
                // NumberFormatException out of this method.
                Object celdaActual = Reg4Recibi.getCell(fila, Integer.parseInt(vr.getColumna()));

                // A null cell also takes this branch because instanceof is false for null: it
                // returns 0.0 under esNull and null otherwise, while any non-Tipo4 object is
                // returned unconverted.
                if (!(celdaActual instanceof Tipo4)) {
                    if (funG.esNull() && celdaActual == null) {
                        return new Double(0);
                    }
                    return celdaActual;
                }

                Tipo4 ret = (Tipo4) celdaActual;

                Object retorno = null;

                // Here the cell is a non-null Tipo4, so only an empty representation reaches the
                // fallbacks below, in the same order as for a missing matrix: 0.0, then null, then
                // error C6E00003.
                if (ret == null || ret.getValor_rep().length() == 0) { // La
                    // celda
                    // trae información?
                    if (funG.esNull()) { // En caso fallido reemplace por 0
                        // Usado para la suma
                        retorno = new Double(0);
                    } else if (returnNull) {// La función llamó para null fuera
                        return null;
                    } else {
                        String celda = "FMT : " + strcodfor + ", BLK: " + strcounca + ", FILA: " + fila + ", COL: "
                                + vr.getColumna();
                        throw new STORMParserException(
                                "NO SE PUDO LEER UNA CELDA EN UN VR", "C6E00003",
                                new Object[] {
                                        "FALTAN DATOS NECESARIOS PARA EJECUTAR LA VALIDACI\u00f3N (" + celda + ") ",
                                        strcodfor, strcounca, new Integer(fila), "" + vr.getColumna(),
                                        "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo() });
                    }
                } else if (ret.getSigno() == null) { // Si la celda tiene
                    // representación alfanumerica
                    // sin signo o es tipo S
                    retorno = ret.getValor_rep();
                } else { // Celda con información válida
                    // Signs starting with +, -, P or T are parsed as Double, so sign "+" with
                    // "15.5" gives 15.5; text that is not a number raises C6E00012 with the cell
                    // location in the message.
                    if (ret.getSigno().startsWith("+") || ret.getSigno().startsWith("-")
                            || ret.getSigno().startsWith("P") || ret.getSigno().startsWith("T")) { // Definición
                        // como
                        // número...
                        try {
                            retorno = new Double(ret.getValor_rep());
                        } catch (NumberFormatException nfc) {
                            throw new STORMParserException("ERROR DE CONVERSION DEL DATO (" + ret.getValor_rep()
                                    + ") NO ES UN NUMERO.", "C6E00012",
                                    new Object[] { contexto.getFc().getDedefo() + " " + locVr
                                            + " - ERROR DE CONVERSION DEL DATO (" + ret.getValor_rep()
                                            + ") NO ES UN NUMERO.", strcodfor, strcounca, new Integer(fila),
                                            vr.getColumna(), "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo() });
                        }
                    } else if (ret.getSigno().startsWith("F")) {
						/* Tratamiento de las fechas */
                        try {
                            // Date cells must follow the yyyy/MM/dd pattern; text that does not
                            // parse raises C6E00012 with the cell location.
                            retorno = new SimpleDateFormat("yyyy/MM/dd").parse(ret.getValor_rep());
                        } catch (ParseException e) {
                            // En caso de error en el tipo de dato
                            throw new STORMParserException("NO SE PUDO LEER UNA CELDA DE FECHA EN UN VR",
                                    "C6E00012",
                                    new Object[] { contexto.getFc().getDedefo() + " " + locVr, strcodfor, strcounca,
                                            new Integer(fila), vr.getColumna(), "" + contexto.getFc().getStrcodefo(),
                                            "" + contexto.getCotifo() });
                        }
                    } else {
                        // Any other sign leaves the representation as a String.
                        retorno = ret.getValor_rep();
                    }
                }
                return retorno;
            }
        }
        // Reached only when the function has no parameters or its first parameter is not a VR; the
        // location fields are sent as "0".
        throw new STORMParserException("VRManager SE ESPERA UNA FUNCION VR COMO SOLUCIONADOR", "CPE010",
                new Object[] { contexto.getFc().getDedefo(), "0", "0", "0", "0", "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo() });

    }

    /**
     * Converts an already fetched cell like solucionar2 but without the returnNull option, so an
     * empty cell gives either 0.0 under esnull or error C6E00003. Sign rules differ: "+0" and "-0"
     * round down, P and L fall back to the raw text when parsing fails, and a non-numeric value
     * under +, - or T propagates as NumberFormatException.
     */
    public static Object obtenerRetorno(Contexto contexto, Tipo4 ret, String strcodfor, String strcounca,
                                        boolean esnull, int fila, int columna) throws STORMParserException {
        Object retorno = null;
        String locVr = strcodfor + "_" + strcounca + "_" + fila + "_" + columna;

        if (ret == null || ret.getValor_rep().length() == 0) { // La celda trae
            // información?
            if (esnull) { // En caso fallido reemplace por 0 Usado para la suma
                retorno = new Double(0);
            } else {
                String celda = "FMT : " + strcodfor + ", BLK: " + strcounca + ", FILA: " + fila + ", COL: " + columna;
                throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR", "C6E00003",
                        new Object[] { "FALTAN DATOS NECESARIOS PARA EJECUTAR LA VALIDACI\u00f3N (" + celda + ") ",
                                strcodfor, strcounca, new Integer(fila), "" + columna, "" + contexto.getFc().getStrcodefo(),
                                "" + contexto.getCotifo() });
            }
        } else if (ret.getSigno() == null) { // Si la celda tiene representación
            // alfanumerica sin signo o es tipo
            // S
            retorno = ret.getValor_rep();
        } else { // Celda con información válida
            if (ret.getSigno().startsWith("+") || ret.getSigno().startsWith("-") || ret.getSigno().startsWith("T")) { // Definición
                // como
                // número...
                if (ret.getSigno().equals("+0") || ret.getSigno().equals("-0")) {
                    // Math.floor rounds toward negative infinity, so sign "+0" with "12.7" gives
                    // 12.0 and "-0" with "-3.2" gives -4.0.
                    retorno = new Double(Math.floor(Double.parseDouble(ret.getValor_rep())));
                } else {
                    retorno = new Double(ret.getValor_rep());
                }
            } else if (ret.getSigno().startsWith("P") || (ret.getSigno().startsWith("L"))) {
                // A P or L cell that is not numeric, such as "ABC", is returned as the string
                // "ABC" instead of failing.
                try {
                    retorno = new Double(ret.getValor_rep());
                } catch (Exception e) {
                    retorno = ret.getValor_rep();
                }
            } else if (ret.getSigno().startsWith("F")) {
                try {
                    // Same yyyy/MM/dd pattern as solucionar2; a failed parse raises C6E00012 with
                    // the cell location.
                    retorno = new SimpleDateFormat("yyyy/MM/dd").parse(ret.getValor_rep());
                } catch (ParseException e) {
                    throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR", "C6E00012",
                            new Object[] { contexto.getFc().getDedefo() + " " + locVr, strcodfor, strcounca, new Integer(fila),
                                    "" + columna, "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo() });
                }
            } else {
                retorno = ret.getValor_rep();
            }
        }

        return retorno;
    }
}
