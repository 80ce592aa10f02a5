/*
 * Runs every loaded formula as STORM on the calling thread, without a Rhino context. It builds
 * fresh function and node solver repositories on each call. Before the loop it forces cotifo to 4,
 * so the final switch turns it into 1 unless cotifo is changed while the formulas run. Variable
 * formulas are solved row by row over the format and block matrix, skipping the row whose key
 * equals totalFilas. Errors are recorded per row and per formula, and the loop stops after more
 * than 10000 errors.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.storm.common.util.Log;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;
import com.bellavel.stormserver.ConfiguracionServer;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.AlertaManager;
import com.bellavel.stormserver.solucionadores.AsignacionDBManager;
import com.bellavel.stormserver.solucionadores.AsignacionManager;
import com.bellavel.stormserver.solucionadores.IndicadorManager;
import com.bellavel.stormserver.solucionadores.ValidacionManager;
import com.bellavel.util.SolverManager;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.formulas.FC_Default;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ComponenteValidaFormulasCargadasIndc implements Componente, Cloneable
{

	/**
	 * Reloaded from ConfiguracionServer at the start of each run.
	 */
	private int totalFilas;
	
    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception
    {
        totalFilas = ConfiguracionServer.getTotalFilas();
        // Checked before cotifo is overwritten, so it reflects the type the context arrived with.
        if (contexto.getCotifo() == 4 || contexto.getCotifo() == 1)
        {
            contexto.setEjecutarTodasLasFormulas(true);
        }

        contexto.setCotifo(4);

        ArrayList formulas = contexto.getFormulasCargadas();

        contexto.debug("CIE00001", new Object[] { "Formulas cargadas :" + formulas.size() + " tipo : " + contexto.getCotifo() });

        SolucionadorRepository repositorio = new SolucionadorRepository();

        Solucionador manager = null;
        // Each name gets its own FC_Default solver, the same list the threaded component uses.
        final String[] funciones = { "VR", "BS", "BRU", "BRUCLM", "BRUCLMVR", "BRV", "BRVCLM", "BRVCLMVR", "BTU", "BTUCLM", "BTUCLMVR", "BTV", "BTVCLM", "BTVCLMVR", "BAU", "BAUCLM", "BAUCLMVR", "BAV", "BAVCLM", "BAVCLMVR", "VRBD" };

        for (int i = 0; i < funciones.length; i++)
        {
            manager = new FC_Default(contexto);
            repositorio.registrarSolucionador(funciones[i], manager);
        }

        NodoSolverRepositorio ns = new NodoSolverRepositorio();

        this.registrarNodosSolucionadores(ns, contexto);

        this.registrarSolucionadoresFormulas(repositorio, contexto);

        for (int i = 0; i < formulas.size(); i++)
        {
            FormulaCargada fc = (FormulaCargada) formulas.get(i);
            try
            {

                // The shared "#left" list is cleared so the previous formula's entries do not
                // carry over into this parse.
                Object leftVar = repositorio.getWarehouse().get("#left");
                if (leftVar != null)
                {
                    ((ArrayList) leftVar).clear();
                }

                // The formula language is not checked, so every formula is parsed as STORM.
                STORMLang parser = new STORMLang(new StringReader(fc.getFormula()));
                parser.registrarRepositorio(repositorio);
                parser.registrarRepositorioNodos(ns);

                parser.cargarUbicacionIzq();
                fc.setParser(parser);
                parser.UnidadCompilacion();
                fc.mergeAndSetMaps();

                contexto.setFc(fc);

                if (fc.isAplvar())
                {

                    // Aqui se debe hacer recursividad por la matriz de
                    // datos enviados

                    HashMap reg4Recibi = contexto.getReg4Recibi();
                    MatrizDispersa reg4RecibiMat = (MatrizDispersa) reg4Recibi.get(fc.getFormato() + "_" + fc.getBloque());
                    // Missing data for the format and block is reported as C6E00005. The formula's
                    // variables and parser are released, and the continue also skips the
                    // error-limit check.
                    if (reg4RecibiMat == null)
                    {
                        contexto.agregarError("C6E00005", new Object[] { contexto.getFc().getDedefo(), fc.getFormato(), fc.getBloque(), "0", "0", "" + fc.getStrcodefo(), "" + contexto.getCotifo() });
                        fc.getMapVars().clear();
                        parser.limpiarRecursosParser();
                        continue;
                    }

                    ArrayList filas = reg4RecibiMat.getOrderRowsKeys();

                    for (int fi = 0; fi < filas.size(); fi++)
                    {
                        // The row whose key equals totalFilas is never evaluated.
                        if ((int) filas.get(fi) == totalFilas)
                        {
                            continue;
                        }

                        // The cache is cleared between rows but not before the first row, which
                        // starts from the state left after parsing.
                        if (fi > 0)
                        {
                            fc.clearCache();
                        }
                        // Set before solving so that solvers and the error parameters below read
                        // the current row.
                        contexto.setFilaFormula((int) filas.get(fi));
                        try
                        {
                            this.ejecuteFormula(contexto, fc);
                        }
                        catch (Exception e)
                        {

                            // Per-row errors are caught here, so one failing row does not stop the
                            // remaining rows. Parser errors keep their code, and other exceptions
                            // become C6E00008 and are also passed to contexto.exception.
                            if (e instanceof STORMParserException)
                            {
                                STORMParserException pe = (STORMParserException) e;
                                if (pe.getParametros() != null && pe.getParametros().length > 0)
                                {
                                    contexto.agregarError(pe.getCodigo(), pe.getParametros());
                                }
                                else
                                {
                                    contexto.agregarError(pe.getCodigo(), new Object[] { contexto.getFc().getDedefo(), contexto.getFc().getFormato() + "", contexto.getFc().getBloque() + "", contexto.getFilaFormula() + "", "0", contexto.getFc().getStrcodefo() + "", contexto.getCotifo() + "" });
                                }
                            }
                            else
                            {
                                contexto.agregarError("C6E00008", new Object[] { fc.getDedefo(), contexto.getFc().getFormato() + "", contexto.getFc().getBloque() + "", contexto.getFilaFormula() + "", "0", new Integer(fc.getStrcodefo()), contexto.getCotifo() + "" });
                                contexto.exception(e);
                            }
                        }
                    }

                }
                else
                {

                	this.ejecuteFormula(contexto, fc);

                }

                // Liberar el contexto de componentes no usados
                fc.getMapVars().clear();
                // Released only on the normal path. If an exception reaches the outer catch, this
                // cleanup is skipped.
                parser.limpiarRecursosParser();
                parser = null;

            }
            catch (Exception e)
            {
                // Catches parse failures and errors from non-variable formulas. Only the message
                // is logged, and the error is coded the same way as in the threaded component.
                Log.getLogger().error(e.getMessage());
                if (e instanceof STORMParserException)
                {
                    STORMParserException se = (STORMParserException) e;
                    if (se.getParametros() != null && se.getParametros().length > 0)
                    {
                        contexto.agregarError(se.getCodigo(), se.getParametros());
                    }
                    else
                    {
                        contexto.agregarError(se.getCodigo(), new Object[] { fc.getDedefo(), fc.getFormato() + "", fc.getBloque() + "", contexto.getFilaFormula() + "", "0", fc.getStrcodefo() + "", contexto.getCotifo() + "" });
                    }
                }
                else
                {
                    contexto.agregarError("C6E00006", new Object[] { fc.getDedefo(), "0", "0", "0", "0", "" + fc.getStrcodefo(), "" + contexto.getCotifo() });
                }
            }

            //No se continuan enviando errores si Existe mas de 10000 errores
            if (contexto.getErrors() > 10000)
            {
                System.out.println("Se llego al maximo numero de errores: 10000");
                break;
            }

        }

        // Same type sequence as the threaded component. Because cotifo was forced to 4, it
        // normally ends as 1.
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
        return 0;
    }

    public void registrarSolucionadoresFormulas(SolucionadorRepository repositorio, Contexto contexto)
    {
        SolverManager.registrarSolucionadoresFormulas(repositorio, contexto);
    }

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
     * Solves the parsed root directly. The caller is responsible for clearing the cache between
     * rows.
     */
    protected void ejecuteFormula(Contexto contexto, FormulaCargada fc) throws Exception
    {
    	fc.getParser().solucionarFormula(((STORMLang) fc.getParser()).root);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
