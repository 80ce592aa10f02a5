/*
 * Evaluates one loaded formula against a list of rows, with ThreadController splitting the work
 * into row sections. Each thread runs processSection over an inclusive range, sets the current row
 * on the shared Contexto and runs the formula, either through Contexto.runFormula or through the
 * STORM parser. Failures become errors in Contexto instead of stopping the run. Each row's
 * evaluation happens while holding the Contexto lock, because the current row is kept there and
 * shared by all threads.
 */
package com.bellavel.storm.server.fcp;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.storm.server.hilos.ThreadAction;
import com.bellavel.storm.server.hilos.ThreadController;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Contexto;

import java.util.ArrayList;

import org.mozilla.javascript.Context;

/**
 * Responsable de realizar las validaciones de formula en hilos.
 */
public class ValidarFilaFormulaCargada {
    /**
     * Listado de filas.
     */
    private ArrayList filas;
    /**
     * Formato que sera utilizado para generar las validaciones.
     */
    private String formato;
    /**
     * Contexto de referencia.
     */
    private Contexto contexto;
    /**
     * Nombre del bloque a evaluar.
     */
    private String bloque;
    
    /**
     * Total de filas que tiene la informacion.
     */
    private int totalFilas;
    /**
     * Formula cargada que se evalua en cada fila.
     */
    private FormulaCargada fc;
    /**
     * Contexto javascript.
     */
    private Context cx;
    /**
     * Constructor de esta utilidad.
     * @param fila filas a validar
     * @param format formato
     * @param context contexto de referencia
     * @param bloque bloque a evaluar
     * @param fc formula cargada
     * @param cx contexto javascript
     */
    public ValidarFilaFormulaCargada(ArrayList fila, String format, Contexto context, String bloque, FormulaCargada fc, Context cx) {
        // References are stored as given. The row list, formula and JavaScript context are shared
        // by every worker thread started by ejecutar.
        this.filas = fila;
        this.formato = format;
        this.contexto = context;
        this.bloque = bloque;
        this.fc = fc;
        this.cx = cx;
    }
    /**
     * Valida las filas a traves de hilos.
     * @throws InterruptedException
     */
    public void ejecutar() throws InterruptedException {

        // Read again on every call. The row whose number equals this value is skipped below, so
        // with totalFilas 25 and rows [3, 25] only row 3 is evaluated.
        totalFilas = ConfiguracionServer.getTotalFilas();

        int maxHilos = ConfiguracionServer.getMaximoHilos();
        int maxFilas = ConfiguracionServer.getMaximoFilas();

        // processSection receives an inclusive range that the code treats as starting at 1, hence
        // the index currentFila-1 into filas.
        ThreadAction validarFormula = new ThreadAction() {
            @Override
            public void processSection(int startRow, int endRow) {
                for (int currentFila = startRow; currentFila <= endRow; currentFila++) {
                    // When 10000 errors have been recorded, each remaining row is passed over, but
                    // the loop still runs to endRow.
                    long l = contexto.getErrors();
                    // Se deja de evaluar al alcanzar el limite de errores
                    if (l >= 10000L) continue;
                    // The lock on contexto covers cache clearing, setting the row and running the
                    // formula. Without it, two threads could overwrite each other's current row
                    // and the shared formula cache.
                    if (((Integer)filas.get(currentFila-1)).intValue()!=totalFilas) synchronized (contexto) {
                        if (currentFila > 0){
                            try {
                                // Drops cached results from the previous row. If this fails, the
                                // trace is printed and evaluation still goes ahead.
                                fc.clearCache();
                            } catch (STORMParserException e) {
                                e.printStackTrace();
                            }  
                        }
                    
                        // The formula and the error parameters below read the row number from
                        // contexto, so it must be set before the formula runs.
                        contexto.setFilaFormula((Integer)filas.get(currentFila-1));
                        try{
                            long start_time = System.currentTimeMillis();
                            ejecuteFormula(contexto, fc, cx);
                            long end_time = System.currentTimeMillis();
                        } catch (Exception e) {
                            // A STORMParserException wrapped as the cause is unwrapped, so it is
                            // reported with its own code instead of the generic one.
                            Exception e1 = e; 
                            if (e.getCause() instanceof STORMParserException) {
                                e1 = (STORMParserException)e.getCause();
                            }
                            if (e1 instanceof STORMParserException) {
                                STORMParserException pe = (STORMParserException)e1;
                                // Parameters carried by the exception are used as they are.
                                // Without them, a parameter set is built from the context's
                                // formula, the format, the block, the current row and the cotifo.
                                if (pe.getParametros()!=null && pe.getParametros().length > 0) {
                                    contexto.agregarError(pe.getCodigo(), pe.getParametros());
                                } else {
                                    e1.printStackTrace();
                                    contexto.agregarError(pe.getCodigo(),
                                            new Object[] {contexto.getFc().getDedefo(), "" + formato, 
                                            "" + bloque, "" + contexto.getFilaFormula(), "0", "" + contexto.getFc().getStrcodefo(),
                                                  "" + contexto.getCotifo()});
                                }
                            } else {
                                // Any other failure is recorded as C6E00008 with the formula's
                                // data and is also passed to contexto.exception.
                                contexto.agregarError("C6E00008", new Object[]{fc.getDedefo(), "" + formato, 
                                        "" + bloque, "" + contexto.getFilaFormula(), "0", Integer.valueOf(fc.getStrcodefo()), "" + contexto.getCotifo()});
                                contexto.exception(e1);
                            }
                        }
                    }
                }
            }

        };

        // The total work size is the number of listed rows, which matches the 1-based indexing
        // used in processSection.
        ThreadController.process(validarFormula, maxHilos, maxFilas, filas.size());
     }
    
    /**
     * Picks the engine from the formula's language. "JS" runs through contexto.runFormula with the
     * given JavaScript context, while null or "STORM" uses the STORM parser.
     */
    protected void ejecuteFormula(Contexto contexto, FormulaCargada fc, Context cx) throws Exception {
        if (fc.getStrLanguage()!=null && !fc.getStrLanguage().equals("STORM")) {
            contexto.runFormula(fc, cx);
        } else {
            // The cache is cleared again here, so solving always starts from the parser's root
            // with no values left from an earlier run.
            fc.clearCache();
            fc.getParser().solucionarFormula(((STORMLang)fc.getParser()).root);
        }
    }
}
