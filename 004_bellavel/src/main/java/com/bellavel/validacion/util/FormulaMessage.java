/*
 * Parses and evaluates one STORMLang formula text. Node solvers and function solvers are
 * registered on the parser before UnidadCompilacion parses the text, because parsing needs them.
 * After parsing, every variable the parser found whose name does not start with "$" is replaced by
 * a FuncionGenericaScript tied to the ALL solver, which holds the caller's variables map. Only
 * then is the tree evaluated from its root.
 */
package com.bellavel.validacion.util;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.FuncionGenericaScript;
import com.bellavel.stormserver.solucionadores.admin.AlertaManager;
import com.bellavel.stormserver.solucionadores.admin.AsignacionDBManager;
import com.bellavel.stormserver.solucionadores.admin.AsignacionManager;
import com.bellavel.stormserver.solucionadores.admin.IndicadorManager;
import com.bellavel.stormserver.solucionadores.admin.ValidacionManager;
import com.bellavel.util.SolverManager;
import com.bellavel.validacion.formulas.admin.AllManager;

import java.io.StringReader;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;

public class FormulaMessage {

	/**
	 * Runs the formula with a new, empty Contexto.
	 */
	public static void runFormula(String formula , HashMap variables,Connection conn) throws Exception{
		runFormula(formula, variables , new Contexto(),conn);
	}

	public static void runFormula(String formula , HashMap variables,Contexto contexto,Connection conn) throws Exception{
		System.out.println(formula);
		SolucionadorRepository repositorio = new SolucionadorRepository();
		NodoSolverRepositorio ns = new NodoSolverRepositorio();
		// The node solvers are built with a null argument.
		ns.registrarSolver(NodoSolverRepositorio.INDICADOR, new IndicadorManager(null));
		ns.registrarSolver(NodoSolverRepositorio.ASIGNACION, new AsignacionManager(null));
		ns.registrarSolver(NodoSolverRepositorio.VALIDACION, new ValidacionManager(null));
		ns.registrarSolver(NodoSolverRepositorio.ALERTA, new AlertaManager(null));
		ns.registrarSolver(NodoSolverRepositorio.ASIGNACIONBD, new AsignacionDBManager(null));

		registrarSolucionadores(repositorio, contexto);

		// ALL is added after the shared solvers and is the only one that receives the caller's
		// variables map.
		repositorio.registrarSolucionador("ALL", new AllManager(null,variables));

		STORMLang parser= new STORMLang(new StringReader(formula));
		parser.registrarRepositorio(repositorio);
		parser.registrarRepositorioNodos(ns);

		parser.cargarUbicacionIzq();


		// Parses the formula and fills the variable map that getMapaVariables returns next.
		parser.UnidadCompilacion();

		HashMap mapa = parser.getMapaVariables();

		Iterator it = mapa.keySet().iterator();


		SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");

		contexto.setNit("800003644");

		FormulaCargada fc = new FormulaCargada();
		// The FormulaCargada holds the same map that the loop below rewrites, so anything reaching
		// it through contexto sees the replaced entries.
		contexto.setFc(fc);
		fc.setMapVars(mapa);
		
		// Las variables que no son de sistema ($) se reemplazan por funciones genericas
		while(it.hasNext()){
			String key = (it.next()).toString();
			// The parser's value for each variable is read as a string; a value starting with "t"
			// (for example "true") marks the variable as null.
			String value = mapa.get(key).toString();

			if(key.startsWith("$")){
				// Overwriting an existing key while iterating keySet is not a structural change,
				// so the iterator keeps working.
				mapa.put(key, mapa.get(key));
				continue;
			}
			FuncionGenericaScript fgn = new FuncionGenericaScript("ALL");
			fgn.setContext(contexto);
			fgn.setNomVar(key);
			fgn.setEsNull(value.startsWith("t"));

			mapa.put(key,fgn);
		}

		// Evaluation happens only after every non-"$" variable has been swapped for its generic
		// function.
		parser.solucionarFormula(parser.root);
	}


	public static void registrarSolucionadores(SolucionadorRepository repositorio ,Contexto contexto){
		SolverManager.registrarSolucionadoresFormulas(repositorio, contexto);
	}

}
