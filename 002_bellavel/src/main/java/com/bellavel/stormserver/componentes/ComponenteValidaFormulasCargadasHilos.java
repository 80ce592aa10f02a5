/*
 * Runs every loaded formula of the context inside a Rhino JavaScript context. STORM formulas are
 * parsed against shared solver repositories, which are built once per instance. ejecutarComponente
 * enters Rhino, publishes the Contexto on a thread-local, calls init, and then loops over the
 * formulas. Plain formulas run once through ejecuteFormula. Variable formulas go through
 * ejecutarFormulaVariable for each block, which skips blocks cached as empty in fbVacios and
 * passes the rest to ValidarFilaFormulaCargada. Exceptions raised by one formula become context
 * error codes. The loop stops after more than 10000 errors, and at the end cotifo moves on to the
 * next formula type.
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
import com.bellavel.storm.server.fcp.ValidarFilaFormulaCargada;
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

public class ComponenteValidaFormulasCargadasHilos implements Componente, Cloneable
{

    /**
     * Each of these 21 names gets its own FC_Default solver in init, and the STORM parser resolves
     * calls to them through repositorio.
     */
    final String[] funciones = { "VR", "BS", "BRU", "BRUCLM", "BRUCLMVR", "BRV", "BRVCLM", "BRVCLMVR", "BTU", "BTUCLM", "BTUCLMVR", "BTV", "BTVCLM", "BTVCLMVR", "BAU", "BAUCLM", "BAUCLMVR", "BAV", "BAVCLM", "BAVCLMVR", "VRBD" };

    /**
     * Holds "formato_bloque" keys whose data row had no valued cell. Once a key is here, every
     * later formula on this instance skips that pair without rescanning it.
     */
    private Map<String, Boolean> fbVacios = new HashMap<>();

    private Contexto                    contexto;
    private NodoSolverRepositorio       ns;
    private ArrayList                   formulas;
    private SolucionadorRepository      repositorio;
    /**
     * Guards init, so repositorio and ns are built only on the first ejecutarComponente call.
     * Later calls reuse the managers, which were created with the first call's context.
     */
    private boolean init = false;
    /**
     * Reloaded from ConfiguracionServer on each ejecutarFormulaVariable call. A row key equal to
     * it is ignored by the empty-block check.
     */
    private int                         totalFilas;

    @Override
    public int ejecutarComponente(Contexto context) throws Exception
    {
        // Must be assigned before init, because init logs formulas.size().
        formulas = context.getFormulasCargadas();
        this.contexto = context;

        Context cx = null;
        try
        {
            // Binds a Rhino context to the current thread. The outer finally always calls
            // Context.exit to balance this.
            cx = Context.enter();
            cx.setLanguageVersion(120);
            // Level -1 selects Rhino's interpreted mode. This must come before the stack depth
            // limit below, which Rhino only accepts in interpreted mode.
            cx.setOptimizationLevel(-1);

            cx.setMaximumInterpreterStackDepth(200);
            cx.setInstructionObserverThreshold(200);

            // Thread-local, so code running on this thread can reach the current Contexto without
            // it being passed in.
            Contexto.CURRENT_CONTEXT.set(contexto);
            HashMap formatos = contexto.getReg2Enviar();
            Map formatosJerarquicos = contexto.getFormatosJerarquicos();
            this.init();

            // Depends on init having filled ns, since the ALERTA and VALIDACION solvers are taken
            // from it for the script scope.
            contexto.configureScriptScope(cx, ns.recuperarSolver(NodoSolverRepositorio.ALERTA), ns.recuperarSolver(NodoSolverRepositorio.VALIDACION));

            for (int i = 0; i < formulas.size(); i++)
            {
                FormulaCargada fc = (FormulaCargada) formulas.get(i);
                // On load, every formula is forced to be non-variable, so it runs once through
                // ejecuteFormula instead of per block.
                if (contexto.isOnLoad())
                {
                    fc.setAplvar(false);
                }

                STORMLang parser = null;

                try
                {
                    // A null language counts as STORM. Other languages are not parsed here and are
                    // later handed to contexto.runFormula.
                    if (fc.getStrLanguage() == null || fc.getStrLanguage().equals("STORM"))
                    {
                        // The shared "#left" list is emptied before each parse so entries gathered
                        // for the previous formula do not carry over.
                        Object leftVar = repositorio.getWarehouse().get("#left");
                        if (leftVar != null)
                        {

                            ((ArrayList) leftVar).clear();
                        }

                        // The parser is stored on fc so ejecuteFormula can later solve its root
                        // node.
                        parser = new STORMLang(new StringReader(fc.getFormula()));
                        parser.registrarRepositorio(repositorio);
                        parser.registrarRepositorioNodos(ns);

                        parser.cargarUbicacionIzq();
                        fc.setParser(parser);
                        parser.UnidadCompilacion();
                        fc.mergeAndSetMaps();

                    }

                    contexto.setFc(fc);
                    // The formula format is used only for variable formulas; otherwise it is 0. A
                    // non-numeric format throws here and is reported as C6E00006 below.
                    contexto.setFormatoFormula(Integer.parseInt(fc.isAplvar() ? fc.getFormato() : "0"));

                    if (fc.isAplvar())
                    {

                        // Aqui se debe hacer recursividad por la matriz de
                        // datos enviados

                        Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) formatos.get(fc.getFormato());
                        // A format that is missing from reg2Enviar is treated as non-hierarchical.
                        boolean esJerarquico = (formato != null && formato.isJerarquico());

                        // For formulas applied to every block, the block list comes from the leaf
                        // blocks of a hierarchical format or from bloquesFormato for a flat one.
                        if (fc.isAplicaATodos())
                        {

                            List bloques = new ArrayList();

                            if (esJerarquico)
                            {
                                FormatoJerarquico fomatoJerarquico = (FormatoJerarquico) formatosJerarquicos.get(fc.getFormato());
                                bloques = fomatoJerarquico.obtenerTodosLosBloquesHojas();
                            }
                            else
                            {
                                HashMap bloquesFormato = contexto.getBloquesFormato();
                                bloques = (ArrayList) bloquesFormato.get(fc.getFormato());
                            }

                            // In event mode, whatever list was found is replaced by the single
                            // block taken from the context.
                            if (contexto.isEvent())
                            {
                                bloques = new ArrayList();
                                bloques.add(contexto.getBloqueFormula());
                            }

                            // With no block list for the format, n is 0 and the formula is not
                            // evaluated at all.
                            int n = bloques == null ? 0 : bloques.size();

                            for (int indiceBloque = 0; indiceBloque < n; indiceBloque++)
                            {

                                if (bloques != null)
                                {
                                    String bloque = bloques.get(indiceBloque).toString();
                                    // fc's block is overwritten on each pass, so after the loop it
                                    // holds the last block.
                                    fc.setBloque(bloque);
                                    ejecutarFormulaVariable(contexto, fc, fc.getFormato(), bloque, cx);
                                }

                            }

                        }
                        else if (esJerarquico)
                        {

                            // For a hierarchical format not applied to all blocks, only the leaf
                            // blocks under the formula's own block are evaluated.
                            FormatoJerarquico fomatoJerarquico = (FormatoJerarquico) formatosJerarquicos.get(fc.getFormato());
                            List bloques = fomatoJerarquico.obtenerBloquesHojas(fc.getBloque());

                            int n = bloques.size();

                            for (int indiceBloque = 0; indiceBloque < n; indiceBloque++)
                            {
                                String bloque = (String) bloques.get(indiceBloque);
                                ejecutarFormulaVariable(contexto, fc, fc.getFormato(), bloque, cx);
                            }

                        }
                        else
                        {
                            // A true result means the block was skipped. The continue then
                            // bypasses the cleanup and the error-limit check below, although the
                            // finally block still releases the parser.
                            boolean _continue = ejecutarFormulaVariable(contexto, fc, fc.getFormato(), fc.getBloque(), cx);
                            if (_continue)
                                continue;
                        }

                    }
                    else
                    {
                        long start = System.currentTimeMillis();
                        ejecuteFormula(contexto, fc, cx);
                        long end = System.currentTimeMillis();

                    }

                    // Setting parser to null right after cleanup stops the finally block from
                    // releasing it a second time. On an exception, the finally block does the
                    // release.
                    if (parser != null)
                    {
                        parser.limpiarRecursosParser();
                    }

                    parser = null;

                }
                catch (Exception e)
                {
                    // Logs the message when there is one, and otherwise prints the stack trace.
                    if (e.getMessage() != null)
                    {
                        Log.getLogger().error(e.getMessage());
                    }
                    else
                    {
                        e.printStackTrace();
                    }

                    // Parser exceptions keep their own code. When they carry no parameters, the
                    // parameters are built from the formula: description, format, block, row, "0",
                    // formula code and cotifo.
                    if (e instanceof STORMParserException)
                    {
                        STORMParserException se = (STORMParserException) e;
                        if (se.getParametros() != null && se.getParametros().length > 0)
                        {
                            contexto.agregarError(se.getCodigo(), se.getParametros());
                        }
                        else
                        {
                            contexto.agregarError(se.getCodigo(), new Object[] { fc.getDedefo(), "" + fc.getFormato(), "" + fc.getBloque(), "" + contexto.getFilaFormula(), "0", "" + fc.getStrcodefo(), "" + contexto.getCotifo() });
                        }
                    }
                    else
                    {
                        // Any other exception is reported as C6E00006, with zeros for format,
                        // block and row.
                        contexto.agregarError("C6E00006", new Object[] { fc.getDedefo(), "0", "0", "0", "0", "" + fc.getStrcodefo(), "" + contexto.getFc().getStrcotifo() });
                    }
                }
                finally
                {
                    if (parser != null)
                    {
                        parser.limpiarRecursosParser();
                    }
                }

                // No se continuan enviando errores si Existe mas de 10000
                // errores
                if (contexto.getErrors() > 10000)
                {
                    System.out.println("Se llego al maximo numero de errores: 10000");
                    break;
                }

            }

            // Moves cotifo to the next type: 1 to -1, 2 to 5, 3 to 2 (or to 4 when idTipoProc is
            // 3), 4 to 1, 5 to 4. For example, starting at 3 with idTipoProc 1 gives the sequence
            // 3, 2, 5, 4, 1, -1 over successive runs.
            switch (contexto.getCotifo())
            {
                case 1:
                    contexto.setCotifo(-1);
                    break;
                case 2:
                    contexto.setCotifo(5);
                    break;
                case 3:
                    contexto.setCotifo(2);
                    if (contexto.getIdTipoProc() == 3)
                        contexto.setCotifo(4);
                    break;
                case 4:
                    contexto.setCotifo(1);
                    break;
                case 5:
                    contexto.setCotifo(4);
                    break;
                default:
                    break;
            }
        }
        finally
        {
            Context.exit();
        }
        return 0;
    }

    /**
     * Runs its body only once per instance. Cotifo 4 or 1 turns on running all formulas, and then
     * the function and node solver repositories are built.
     */
    private void init()
    {
        if (init)
            return;
        this.init = true;
        if (contexto.getCotifo() == 4 || contexto.getCotifo() == 1)
        {
            contexto.setEjecutarTodasLasFormulas(true);
        }

        contexto.debug("CIE00001", new Object[] { "Formulas cargadas :" + formulas.size() + " tipo : " + contexto.getCotifo() });

        repositorio = new SolucionadorRepository();
        Solucionador manager = null;
        for (int i = 0; i < funciones.length; i++)
        {
            manager = new FC_Default(contexto);
            repositorio.registrarSolucionador(funciones[i], manager);
        }

        // Node solvers are registered before the formula solvers, and both are registered on the
        // context current at first init.
        ns = new NodoSolverRepositorio();
        this.registrarNodosSolucionadores(ns, contexto);
        this.registrarSolucionadoresFormulas(repositorio, contexto);
    }

    public void registrarSolucionadoresFormulas(SolucionadorRepository repositorio, Contexto contexto)
    {
        SolverManager.registrarSolucionadoresFormulas(repositorio, contexto);
    }

    /**
     * Binds the five node kinds to managers built on the given context.
     */
    protected void registrarNodosSolucionadores(NodoSolverRepositorio ns, Contexto contexto)
    {
        ns.registrarSolver(NodoSolverRepositorio.INDICADOR, new IndicadorManager(contexto));
        ns.registrarSolver(NodoSolverRepositorio.ASIGNACION, new AsignacionManager(contexto));
        ns.registrarSolver(NodoSolverRepositorio.VALIDACION, new ValidacionManager(contexto));
        ns.registrarSolver(NodoSolverRepositorio.ALERTA, new AlertaManager(contexto));
        ns.registrarSolver(NodoSolverRepositorio.ASIGNACIONBD, new AsignacionDBManager(contexto));
    }


    @Override
    public String getNombreComponente()
    {
        return "Componente 6 ComponenteValidaFormulasCargadas";
    }

    @Override
    public String getDescripcionComponente()
    {
        return "Ejecuta las formulas cargadas donde el tipo de formula esta definido en el contexto";
    }


    /**
     * Non-STORM formulas are run by contexto.runFormula with the Rhino context. STORM formulas
     * clear fc's cache and then solve the root that was parsed earlier in ejecutarComponente.
     */
    protected void ejecuteFormula(Contexto contexto, FormulaCargada fc, Context cx) throws Exception
    {
        if (fc.getStrLanguage() != null && !fc.getStrLanguage().equals("STORM"))
        {
    	    contexto.runFormula(fc, cx);
        }
        else
        {
            fc.clearCache();
            fc.getParser().solucionarFormula(((STORMLang) fc.getParser()).root);
        }
    }


    /**
     * Returns true when the block is skipped, which happens when there is no data matrix, the
     * block is cached as empty, or no cell has a value. It returns false after the rows have been
     * handed off.
     */
    private boolean ejecutarFormulaVariable(Contexto contexto, FormulaCargada fc, String formato, String bloque, Context cx) throws STORMParserException, Exception
    {

        totalFilas = ConfiguracionServer.getTotalFilas();

        // Throws NumberFormatException if the block is not numeric. The exception reaches the
        // catch in ejecutarComponente.
        contexto.setBloqueFormula(Integer.parseInt(bloque));
        HashMap reg4Recibi = contexto.getReg4Recibi();

        // For example, format "12" and block "3" give the key "12_3", which is used both for
        // reg4Recibi and for fbVacios.
        String key_formato_bloque = formato + "_" + bloque;

        MatrizDispersa reg4RecibiMat = (MatrizDispersa) reg4Recibi.get(key_formato_bloque);
        ArrayList filas = null;

        // A positive validateFila forces a single row and skips every empty-block check below.
        if (contexto.getValidateFila() > 0)
        {
            filas = new ArrayList();
            filas.add(contexto.getValidateFila());
        }
        else
        {

            filas = reg4RecibiMat == null ? null : reg4RecibiMat.getOrderRowsKeys();

            // In event mode, only the context's current row is run, even when the matrix is
            // missing.
            if (contexto.isEvent())
            {
                filas = new ArrayList();
                filas.add(contexto.getFilaFormula());
            }

            // The empty-block cache is consulted before the null check, so a cached pair returns
            // early in any mode.
            boolean vacios = fbVacios.containsKey(key_formato_bloque);

            if (vacios)
            {
                return true;
            }

            if (filas == null)
            {

                return true;
            }

            // Omite el formato/bloque si su unica fila de datos no tiene celdas con valor
            if (!contexto.isEvent() && contexto.isValidarFormatosVacios() && ((filas.size() == 1 && ((int) filas.get(0)) != totalFilas) || (filas.size() == 2 && ((int) filas.get(1)) == totalFilas)))
            {

                // Reached outside event mode when the rows are exactly one non-total row, or two
                // rows whose second key equals totalFilas. For example, with totalFilas 100, the
                // rows [5] and [5, 100] are scanned, while [100] and [5, 6] are not.
                Integer fila = (Integer) filas.get(0);
                Iterator cols = reg4RecibiMat.getColums((Integer) filas.get(0));
                int totalCols = 0;

                while (cols != null && cols.hasNext())
                {
                    Integer columna = (Integer) cols.next();

                    Object dato = reg4RecibiMat.getCell(fila, columna);

                    // A null cell, an empty string, or a Tipo4 with an empty valor_rep counts as
                    // having no value.
                    if (dato == null || ((dato instanceof String) && ((String) dato).length() == 0) || ((dato instanceof Tipo4) && ((Tipo4) dato).getValor_rep().length() == 0))
                    {
                        continue;
                    }

                    totalCols++;
                }

                if (totalCols == 0)
                {
                    System.out.println("Omitiendo datos para Formato " + formato + " bloque " + bloque + " -- fc " + fc.getStrcodefo() + " contexto.isValidarFormatosVacios() " + contexto.isValidarFormatosVacios());
                    // Cached so that later formulas on the same format and block return
                    // immediately.
                    fbVacios.put(key_formato_bloque, true);
                    return true;
                }

            }

        }

        // Passes the selected rows, together with the format, block, formula and Rhino context, to
        // ValidarFilaFormulaCargada, whose ejecutar runs them.
        ValidarFilaFormulaCargada ejecutarHilosFilas = new ValidarFilaFormulaCargada(filas, formato, contexto, bloque, fc, cx);

        ejecutarHilosFilas.ejecutar();

        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

}
