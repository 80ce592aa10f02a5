/*
 * Runs each loaded formula of the current type against the received data and records any failures
 * as context errors instead of throwing. STORM formulas, and formulas with no language, are parsed
 * into a STORMLang tree that uses a solver repository and a node solver repository built once per
 * instance in init. Other languages run through contexto.runFormula inside a Rhino context entered
 * for the call. Formulas with aplvar set run once per block and row of their format's sparse
 * matrix through ejecutarFormulaVariable; the rest run once through ejecuteFormula. After the loop
 * the formula type code cotifo is moved to the next stage, so repeated calls walk through the
 * stages.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.storm.common.util.Log;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.formato.FormatoJerarquico;
import com.bellavel.stormserver.solucionadores.AlertaManager;
import com.bellavel.stormserver.solucionadores.AsignacionDBManager;
import com.bellavel.stormserver.solucionadores.AsignacionManager;
import com.bellavel.stormserver.solucionadores.IndicadorManager;
import com.bellavel.stormserver.solucionadores.ValidacionManager;
import com.bellavel.util.SolverManager;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.formulas.FC_Default;
import com.bellavel.validacion.tipos.Tipo4;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;

public class ComponenteValidaFormulasCargadas implements Componente, Cloneable {

    /**
     * Each name gets its own FC_Default solver in init, so formulas may call these functions by
     * name.
     */
    final String[] funciones = { "VR", "BS", "BRU", "BRUCLM", "BRUCLMVR",
            "BRV", "BRVCLM", "BRVCLMVR", "BTU", "BTUCLM", "BTUCLMVR", "BTV",
            "BTVCLM", "BTVCLMVR", "BAU", "BAUCLM", "BAUCLMVR", "BAV",
            "BAVCLM", "BAVCLMVR", "VRBD" };

    /**
     * Keys are "formato_bloque" and are only ever set to true; once a block is found empty, every
     * later formula for it on this instance skips it, including on later calls.
     */
    private Map<String, Boolean> fbVacios = new HashMap<String, Boolean>();

    private Contexto contexto;

    private NodoSolverRepositorio ns;// Nodos equivalentes a funciones no
                                     // registradas en el repositorio

    private ArrayList formulas;

    private SolucionadorRepository repositorio;

    /**
     * Guards init so the repositories are built only on the first call; later calls reuse them,
     * and their solvers keep the context from that first call.
     */
    private boolean init = false;

    /**
     * Refreshed from ConfiguracionServer on each block run; a row key equal to it is never
     * evaluated.
     */
    private int totalFilas;

    @Override
    public int ejecutarComponente(Contexto context) throws Exception {
        // Read before init because init logs the formula count.
        formulas = context.getFormulasCargadas();

        final Contexto contexto = this.contexto = context;

        Context cx = null;

        try {
            // Context.enter binds a Rhino context to the current thread; the Context.exit in the
            // outer finally balances it even when a formula fails.
            cx = Context.enter();
            cx.setLanguageVersion(Context.VERSION_1_2);
            // Interpreted mode (optimization level -1) must be set before the interpreter stack
            // depth limit, which Rhino only allows in that mode.
            cx.setOptimizationLevel(-1);
            cx.setMaximumInterpreterStackDepth(200);
            cx.setInstructionObserverThreshold(200);

            Contexto.CURRENT_CONTEXT.set(this.contexto);

            HashMap formatos = this.contexto.getReg2Enviar();
            Map formatosJerarquicos = this.contexto.getFormatosJerarquicos();

            init();

            // Only the alert and validation node solvers are given to the script scope, so init
            // must have registered both before this call.
            this.contexto.configureScriptScope(cx, ns
                    .recuperarSolver(NodoSolverRepositorio.ALERTA), ns
                    .recuperarSolver(NodoSolverRepositorio.VALIDACION));
            int i = 0;

            for (; i < formulas.size(); i++) {
                FormulaCargada fc = (FormulaCargada) formulas.get(i);
                // When loading, aplvar is turned off, so every formula takes the single-run path
                // through ejecuteFormula.
                if (contexto.isOnLoad()) {
                    fc.setAplvar(false);
                }
                STORMLang parser = null;
                try {
                    // A formula with no language is treated as STORM.
                    if (fc.getStrLanguage() == null
                            || fc.getStrLanguage().equals("STORM")) {
                        // Limpia variables izquierdas por cada tipo de formula
                        ArrayList leftVar = (ArrayList) repositorio
                                .getWarehouse().get("#left");
                        // Clearing the shared "#left" list keeps left-hand variables of the
                        // previous formula from leaking into this one.
                        if (leftVar != null) {
                            leftVar.clear();
                        }
                        // Both repositories are registered before UnidadCompilacion parses, since
                        // parsing resolves function names and nodes through them.
                        parser = new STORMLang(new StringReader(fc.getFormula()));
                        parser.registrarRepositorio(repositorio);
                        parser.registrarRepositorioNodos(ns);
                        parser.cargarUbicacionIzq();
                        fc.setParser(parser);
                        parser.UnidadCompilacion();
                        fc.mergeAndSetMaps();
                    }
                    contexto.setFc(fc);
                    // Formulas without aplvar get format 0; a non-numeric format throws
                    // NumberFormatException, which the generic handler below records as C6E00006.
                    contexto.setFormatoFormula(Integer.parseInt(fc
                            .isAplvar() ? fc.getFormato() : "0"));
                    if (fc.isAplvar()) {
                        Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) formatos
                                .get(fc.getFormato());
                        // A format missing from the records to send is treated as
                        // non-hierarchical.
                        boolean esJerarquico = formato != null
                                && formato.isJerarquico();
                        if (fc.isAplicaATodos()) {
                            // ejecutar para todos los bloques
                            List bloques = new ArrayList();
                            // For hierarchical formats every leaf block of the tree is run;
                            // otherwise the block list stored for the format is used.
                            if (esJerarquico) {
                                FormatoJerarquico fomatoJerarquico = (FormatoJerarquico) formatosJerarquicos
                                        .get(fc.getFormato());
                                bloques = fomatoJerarquico
                                        .obtenerTodosLosBloquesHojas();
                            } else {
                                HashMap bloquesFormato = contexto
                                        .getBloquesFormato();
                                bloques = (ArrayList) bloquesFormato.get(fc
                                        .getFormato());
                            }
                            // An event run ignores the block list and evaluates only the block
                            // currently set in the context.
                            if (contexto.isEvent()) {
                                bloques = new ArrayList();
                                bloques.add(this.contexto.getBloqueFormula());
                            }
                            // A format with no block list runs zero times without raising an
                            // error.
                            int n = bloques == null ? 0 : bloques.size();
                            for (int indiceBloque = 0; indiceBloque < n; indiceBloque++) {
                                if (bloques != null) {
                                    String bloque = bloques.get(indiceBloque)
                                            .toString();
                                    fc.setBloque(bloque);
                                    this.ejecutarFormulaVariable(contexto, fc,
                                            fc.getFormato(), bloque, cx);
                                }
                            }
                        } else {
                            // A hierarchical formula tied to one block runs on each leaf block
                            // under it.
                            if (esJerarquico) {
                                // obtenerBloquesHojas
                                FormatoJerarquico fomatoJerarquico = (FormatoJerarquico) formatosJerarquicos
                                        .get(fc.getFormato());
                                List bloques = fomatoJerarquico
                                        .obtenerBloquesHojas(fc.getBloque());
                                int n = bloques.size();
                                for (int indiceBloque = 0; indiceBloque < n; indiceBloque++) {
                                    String bloque = (String) bloques.get(indiceBloque);
                                    this.ejecutarFormulaVariable(contexto, fc,
                                            fc.getFormato(), bloque, cx);
                                }
                            } else {
                                boolean _continue = this
                                        .ejecutarFormulaVariable(contexto, fc,
                                                fc.getFormato(), fc.getBloque(),
                                                cx);
                                // A skipped block goes straight to the next formula, past the
                                // error limit check below.
                                if (_continue) {
                                    continue;
                                }
                            }
                        }
                    } else {
                        long t0 = System.currentTimeMillis();
                        this.ejecuteFormula(contexto, fc, cx);
                        t0 -= System.currentTimeMillis();
                    }
                    if (parser != null) {
                        parser.limpiarRecursosParser();
                    }
                    // Clearing the reference here keeps the finally block from cleaning the parser
                    // a second time after success.
                    parser = null;
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.getLogger().error(e.getMessage());
                    } else {
                        e.printStackTrace();
                    }
                    if (e instanceof STORMParserException) {
                        STORMParserException se = (STORMParserException) e;
                        // A parser exception with its own parameters keeps them; otherwise the
                        // error is filled with the formula description, format, block, current
                        // row, "0", the formula code and the type code.
                        if (se.getParametros() != null
                                && se.getParametros().length > 0) {
                            contexto.agregarError(se.getCodigo(), se
                                    .getParametros());
                        } else {
                            contexto.agregarError(se.getCodigo(), new Object[] {
                                    fc.getDedefo(),
                                    "" + fc.getFormato(),
                                    "" + fc.getBloque(),
                                    "" + contexto.getFilaFormula(), "0",
                                    "" + fc.getStrcodefo(),
                                    "" + contexto.getCotifo() });
                        }
                    } else {
                        // Any other exception is recorded as C6E00006 with zeros in place of
                        // format, block and row.
                        contexto
                                .agregarError("C6E00006", new Object[] {
                                        fc.getDedefo(),
                                        "0",
                                        "0",
                                        "0",
                                        "0",
                                        ""
                                                + fc
                                                        .getStrcodefo(),
                                        ""
                                                + contexto.getFc()
                                                        .getStrcotifo() });
                    }
                } finally {
                    // On failure the parser is still set here, so its resources are freed before
                    // the next formula.
                    if (parser != null) {
                        parser.limpiarRecursosParser();
                    }
                }
                // Checked after each formula that is not skipped; once the count passes 10000 the
                // loop stops, but the type code below is still advanced.
                if (contexto.getErrors() > 10000L) {
                    System.out
                            .println("Se llego al maximo numero de errores: "
                                    + 10000);
                    break;
                }
            }

            // Moves the type code to the next stage: 3 becomes 2 (or 4 when the process type is
            // 3), 2 becomes 5, 5 becomes 4, 4 becomes 1 and 1 becomes -1. Starting from 3 with
            // another process type, repeated calls give 3, 2, 5, 4, 1, -1; other codes stay
            // unchanged.
            switch (contexto.getCotifo()) {
            case 3:
                contexto.setCotifo(2);
                if (contexto.getIdTipoProc() == 3) {
                    contexto.setCotifo(4);
                }
                break;
            case 5:
                contexto.setCotifo(4);
                break;
            case 2:
                contexto.setCotifo(5);
                break;
            case 1:
                contexto.setCotifo(-1);
                break;
            case 4:
                contexto.setCotifo(1);
                break;
            default:
                break;
            }
            return 0;
        } finally {
            Context.exit();
        }
    }

    /**
     * Runs its body only once per instance, using the context set by the first ejecutarComponente
     * call.
     */
    private void init() {
        if (init) {
            return;
        }
        init = true;
        // For type codes 4 and 1 the context is told to run every formula.
        if (this.contexto.getCotifo() == 4
                || this.contexto.getCotifo() == 1) {
            this.contexto.setEjecutarTodasLasFormulas(true);
        }
        this.contexto.debug("CIE00001", new Object[] { "Formulas cargadas :"
                + formulas.size() + " tipo : " + this.contexto.getCotifo() });

        repositorio = new SolucionadorRepository();
        Solucionador manager = null;
        for (int i = 0; i < funciones.length; i++) {
            manager = new FC_Default(this.contexto);
            this.repositorio.registrarSolucionador(funciones[i], manager);
        }
        ns = new NodoSolverRepositorio();
        // Node solvers are registered first, then SolverManager adds formula solvers to the same
        // repository, and the finished repository is placed in the context for use during
        // evaluation.
        this.registrarNodosSolucionadores(ns, contexto);
        this.registrarSolucionadoresFormulas(repositorio, contexto);
        this.contexto.setRepositorio(repositorio);
    }

    /**
     * Delegates to SolverManager, which adds its solvers to the repository that already holds the
     * FC_Default ones.
     */
    public void registrarSolucionadoresFormulas(
            SolucionadorRepository repositorio, Contexto contexto) {
        SolverManager.registrarSolucionadoresFormulas(repositorio, contexto);
    }

    /**
     * Being protected, this set can be replaced by a subclass, but the alert and validation
     * solvers must stay because ejecutarComponente reads them back.
     */
    protected void registrarNodosSolucionadores(NodoSolverRepositorio ns,
            Contexto contexto) {

        ns.registrarSolver(NodoSolverRepositorio.INDICADOR,
                new IndicadorManager(contexto));
        ns.registrarSolver(NodoSolverRepositorio.ASIGNACION,
                new AsignacionManager(contexto));
        ns
                .registrarSolver(NodoSolverRepositorio.VALIDACION,
                        new ValidacionManager(contexto));
        ns.registrarSolver(NodoSolverRepositorio.ALERTA, new AlertaManager(
                contexto));
        ns.registrarSolver(NodoSolverRepositorio.ASIGNACIONBD,
                new AsignacionDBManager(contexto));
    }

    @Override
    public String getNombreComponente() {
        return "Componente 6 ComponenteValidaFormulasCargadas";
    }

    @Override
    public String getDescripcionComponente() {
        return "Ejecuta las formulas cargadas donde el tipo de formula esta definido en el contexto";
    }

    /**
     * STORM formulas clear their cache and then evaluate the tree parsed earlier in the main loop,
     * so fc.getParser() must already be set; other languages run as scripts in the given Rhino
     * context.
     */
    protected void ejecuteFormula(Contexto contexto, FormulaCargada fc,
            Context cx) throws Exception {
        if (fc.getStrLanguage() == null
                || fc.getStrLanguage().equals("STORM")) {
            fc.clearCache();
            ((STORMLang) fc.getParser())
                    .solucionarFormula(((STORMLang) fc.getParser()).root);
        } else {
            contexto.runFormula(fc, cx);
        }
    }

    /**
     * Returns true when the block is skipped (already known empty, no rows, or found empty now)
     * and false after its rows have run; errors per row are recorded without stopping the other
     * rows.
     */
    private boolean ejecutarFormulaVariable(Contexto contexto, FormulaCargada fc,
            String formato, String bloque, Context cx)
            throws STORMParserException, Exception {
        this.totalFilas = ConfiguracionServer.getTotalFilas();
        // The block must be numeric, or NumberFormatException reaches the caller's handler.
        contexto.setBloqueFormula(Integer.parseInt(bloque));
        HashMap reg4Recibi = contexto.getReg4Recibi();

        // procesar todos las filas del formato
        String key_formato_bloque = formato + "_" + bloque;
        MatrizDispersa reg4RecibiMat = (MatrizDispersa) reg4Recibi
                .get(key_formato_bloque);
        ArrayList filas = null;
        // A positive row to validate narrows the run to that single row and bypasses the
        // empty-block checks, even if the matrix has no data.
        if (contexto.getValidateFila() > 0) {
            filas = new ArrayList();
            filas.add(new Integer(contexto.getValidateFila()));
        } else {
            filas = (reg4RecibiMat == null) ? null : reg4RecibiMat
                    .getOrderRowsKeys();
            // An event replaces the matrix rows with the current formula row, even when the block
            // has no matrix.
            if (contexto.isEvent()) {
                filas = new ArrayList();
                filas.add(contexto.getFilaFormula());
            }
            // Validacion de formatos vacios
            boolean vacios = fbVacios.containsKey(key_formato_bloque);
            if (vacios) {
                return true;
            }
            if (filas == null) {
                return true;
            }
            // The empty check applies to one row other than totalFilas, or two rows whose second
            // is totalFilas. With totalFilas 100, rows [5] or [5, 100] are checked and row 5 is
            // inspected; rows [100] or [5, 6] are not checked.
            if (!contexto.isEvent() && contexto.isValidarFormatosVacios()
                    && ((filas.size() == 1 && (Integer) filas.get(0) != totalFilas) || (filas
                            .size() == 2 && (Integer) filas.get(1) == totalFilas))) {
                int totalCols = 0;
                Integer fila = (Integer) filas.get(0);
                // The matrix is not null here, because outside events the rows can only come from
                // it.
                Iterator cols = reg4RecibiMat.getColums((Integer) filas.get(0));
                while (cols != null && cols.hasNext()) {
                    Integer columna = (Integer) cols.next();
                    Object dato = reg4RecibiMat.getCell(fila, columna);
                    // Null cells, empty strings and Tipo4 values with an empty representation do
                    // not count as data.
                    if (dato == null
                            || ((dato instanceof String) && ((String) dato)
                                    .length() == 0)
                            || ((dato instanceof Tipo4) && ((Tipo4) dato)
                                    .getValor_rep().length() == 0)) {

                    } else {
                        totalCols++;
                    }
                }
                if (totalCols == 0) {
                    System.out.println("Omitiendo datos para Formato "
                            + formato + " bloque " + bloque + " -- fc "
                            + fc.getStrcodefo()
                            + " contexto.isValidarFormatosVacios() "
                            + contexto.isValidarFormatosVacios());
                    // Remembering the empty block lets the check at the top skip it for every
                    // later formula.
                    fbVacios.put(key_formato_bloque, true);
                    return true;
                }
            }

        }
        for (int fi = 0; fi < filas.size(); fi++) {
            // The row whose key equals totalFilas is skipped; in the example above, only row 5 of
            // [5, 100] runs.
            if ((Integer) filas.get(fi) != totalFilas) {
                // Cached values are cleared between rows so results from one row are not reused
                // for the next.
                if (fi > 0) {
                    fc.clearCache();
                }
                // The row is set before evaluation because the solvers read the current row from
                // the context.
                contexto.setFilaFormula((Integer) filas.get(fi));
                try {
                    long t0 = System.currentTimeMillis();
                    this.ejecuteFormula(contexto, fc, cx);
                    t0 -= System.currentTimeMillis();
                } catch (Exception e) {

                    // A parser exception wrapped in another exception is unwrapped so its own code
                    // and parameters are recorded.
                    Exception e1 = e;
                    if (e1.getCause() instanceof STORMParserException) {
                        e1 = (STORMParserException) e1.getCause();
                    }
                    if (e1 instanceof STORMParserException) {
                        STORMParserException pe = (STORMParserException) e1;
                        if (pe.getParametros() != null
                                && pe.getParametros().length > 0) {
                            contexto.agregarError(pe.getCodigo(), pe
                                    .getParametros());
                        } else {
                            e1.printStackTrace();
                            contexto
                                    .agregarError(
                                            pe.getCodigo(),
                                            new Object[] {
                                                    contexto
                                                            .getFc()
                                                            .getDedefo(),
                                                    "" + formato, "" + bloque,
                                                    ""
                                                            + contexto
                                                                    .getFilaFormula(),
                                                    "0",
                                                    ""
                                                            + contexto
                                                                    .getFc()
                                                                    .getStrcodefo(),
                                                    ""
                                                            + contexto
                                                                    .getCotifo() });
                        }
                    } else {
                        // Non-parser failures are recorded as C6E00008 with the format, block and
                        // row, and are also passed to the context's exception handler.
                        contexto.agregarError("C6E00008", new Object[] {
                                fc.getDedefo(), "" + formato, "" + bloque,
                                ""
                                        + contexto.getFilaFormula(),
                                "0", new Integer(fc.getStrcodefo()),
                                "" + contexto.getCotifo() });
                        contexto.exception(e1);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Retorna una copia de un objeto
     *
     * @return Object -- copia del objeto
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares fbVacios, the repositories, the formula list and the init
        // flag with the original.
        return super.clone();
    }

}
