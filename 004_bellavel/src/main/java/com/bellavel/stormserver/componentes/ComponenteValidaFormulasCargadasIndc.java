/*
 * Runs the loaded formulas without a Rhino context, after forcing the formula type (cotifo) to 4.
 * Every formula is parsed with STORMLang whatever its language. A formula that applies to
 * variables is solved for each row of the received matrix for its own format and block; any other
 * formula is solved once. There is no block expansion, no event narrowing and no empty-format
 * skipping here. Errors are recorded in the context per row or per formula until more than 10000
 * accumulate, and then the same type transition table as the general component is applied.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.gdoc.common.util.Log;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;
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

/**
 * 
 * <p>Title: Componente Valida Formulas Cargadas</p>
 *
 * <p>Descripcion: Ejecuta las formulas cargadas con el tipo de formula 4.</p> 
 *
 */
public class ComponenteValidaFormulasCargadasIndc implements Componente, Cloneable {

	public int ejecutarComponente(Contexto contexto)  throws Exception {
	
		// Condición para ejecutar todas las fórmulas
		if (contexto.getCotifo() == 4 || contexto.getCotifo() == 1)
			contexto.setEjecutarTodasLasFormulas(true);
		
		// From here on, the debug output, error parameters and transition all see type 4.
		contexto.setCotifo(4);
		
		ArrayList formulas = contexto.getFormulasCargadas();
		contexto.debug("CIE00001",new Object[] {"Formulas cargadas :"+formulas.size()+" tipo : "+contexto.getCotifo()} );
		
		SolucionadorRepository repositorio = new SolucionadorRepository();
		Solucionador manager = null;
		
		// The same 21 names, each bound to its own FC_Default.
		String[]funciones = {"VR","BS","BRU","BRUCLM","BRUCLMVR","BRV","BRVCLM","BRVCLMVR","BTU","BTUCLM",
				"BTUCLMVR","BTV","BTVCLM","BTVCLMVR","BAU","BAUCLM","BAUCLMVR","BAV","BAVCLM","BAVCLMVR","VRBD" };

		for (int i=0;i<funciones.length;i++) {
			manager = new FC_Default(contexto);
			repositorio.registrarSolucionador(funciones[i], manager);
		}
		
		NodoSolverRepositorio ns = new NodoSolverRepositorio();
		
		registrarNodosSolucionadores(ns, contexto);
		
		registrarSolucionadoresFormulas(repositorio, contexto);
		
		for (int i=0;i<formulas.size();i++) {
			
			FormulaCargada fc = (FormulaCargada)formulas.get(i);

			STORMLang parser = null; 
			try {
				
				// The "#left" list lives in the shared warehouse, so it is emptied before each
				// formula is parsed.
				ArrayList leftVar = (ArrayList)repositorio.getWarehouse().get("#left");
				
				if (leftVar != null) {
					leftVar.clear();
				}

					// No language check: every formula is parsed as STORM.
					parser = new STORMLang(new StringReader(fc.getFormula()));
					
					parser.registrarRepositorio(repositorio);
					parser.registrarRepositorioNodos(ns);
					
					parser.cargarUbicacionIzq();				
					fc.setParser(parser);
					
					parser.UnidadCompilacion();
					
					fc.mergeAndSetMaps();
				
					contexto.setFc(fc);
					
					// Only fc's own block is used, through the "formato_bloque" key.
					if (fc.isAplvar()){
						HashMap reg4Recibi = contexto.getReg4Recibi();
						MatrizDispersa reg4RecibiMat = (MatrizDispersa)reg4Recibi.get(fc.getFormato()+"_"+fc.getBloque());
						
						// A missing matrix is reported as C6E00005 with row "0". continue moves to
						// the next formula without the error-limit check; cleanup runs in finally.
						if (reg4RecibiMat == null) {
							contexto.agregarError("C6E00005",new Object[] { 
									contexto.getFc().getDedefo(), 
									fc.getFormato(), 
									fc.getBloque(),
									"0", "0",
									""+fc.getStrcodefo(),
									""+contexto.getCotifo()
							  });
							continue;
						}
							
						ArrayList filas = reg4RecibiMat.getOrderRowsKeys();
						
						for (int fi = 0; fi<filas.size(); fi++){
							
							// The row key 999999 is never solved.
							if (((Integer)filas.get(fi)) == 999999) continue;
										
							// limpieza de cache de formula entre filas
							if (fi>0) {
								// The cache is cleared between rows because solving does not clear
								// it here.
								fc.clearCache();
							}
							
							// Set before solving, so that solvers and error parameters see the
							// current row.
							contexto.setFilaFormula((Integer)(filas.get(fi)));
				
							// A row failure is recorded and the next row still runs.
							try{
								ejecuteFormula(contexto, fc);
							} catch (Exception e){
								if (e instanceof STORMParserException) {
									STORMParserException pe = (STORMParserException )e;
									
									if (pe.getParametros()!= null && pe.getParametros().length>0){
										contexto.agregarError(pe.getCodigo(),pe.getParametros());
									}
									else {
										contexto.agregarError(pe.getCodigo(),new Object[] { 
												contexto.getFc().getDedefo(), 
												""+contexto.getFc().getFormato(), ""+contexto.getFc().getBloque() , 
												""+contexto.getFilaFormula(), "0",
												""+contexto.getFc().getStrcodefo(),
												""+contexto.getCotifo()
										  });

									}
								}
								else{
									contexto.agregarError("C6E00008",new Object[] {
											fc.getDedefo(), 
											""+contexto.getFc().getFormato(), ""+contexto.getFc().getBloque(),
											""+contexto.getFilaFormula(), "0", 
											new Integer(fc.getStrcodefo()),
											""+contexto.getCotifo()
										  });
							
									contexto.exception (e);
								}
							}
						}
			
					}
					else {
						// Solved once; any exception goes to the outer catch.
						ejecuteFormula(contexto, fc);
					}
				
					//borrando el mapa de variables de la formula
					fc.getMapVars().clear();
			
					// On success the cleanup happens here and parser becomes null, so the finally
					// block does nothing and fc keeps its parser reference.
					parser.limpiarRecursosParser();
					
					parser = null;
	
			}catch (Throwable e) {
				
				Log.getLogger().error(e.getMessage());
				
				if (e instanceof STORMParserException) {
					STORMParserException se = (STORMParserException )e;
					if (se.getParametros()!= null && se.getParametros().length>0){
						contexto.agregarError(se.getCodigo(),se.getParametros());
					}
					else {
						// A parser exception without its own parameters gets seven built values:
						// description, format, block, current row, "0", code and type.
						contexto.agregarError(se.getCodigo(),new Object[] { 
								fc.getDedefo(), 
								""+fc.getFormato(), ""+fc.getBloque() , 
								""+contexto.getFilaFormula(), "0",
								""+fc.getStrcodefo(),
								""+contexto.getCotifo()
						  });
					}
				}
				else {
					// A failure that is not a parser error reports "0" for format, block and row.
					contexto.agregarError("C6E00006", new Object[] { 
							fc.getDedefo(), 
							"0", 
							"0", 
							"0", 
							"0", 
							""+fc.getStrcodefo(),
							""+contexto.getCotifo()
						  });
				}
			}finally {
				// Does the work only after an exception or the missing-matrix continue, when
				// parser is still set; it also detaches the parser from fc.
				if (parser != null) {
					if (fc.getMapVars() != null) {
						fc.getMapVars().clear();
					}
					parser.limpiarRecursosParser();
					fc.setParser(null);
					parser = null;
				}
			}

			// Checked once per formula, never between rows.
			if (contexto.getErrors() > 10000L) {
		      System.out.println("Se llego al maximo numero de errores: 10000");
		      break;
			}
		}
		
		// Since the type was forced to 4, it normally becomes 1 here, unless solving changed it.
		switch (contexto.getCotifo()) {
		case 1:
			contexto.setCotifo(-1);
			break;
		case 2:
			contexto.setCotifo(5);
			break;
		case 3:
			contexto.setCotifo(2);
			if( contexto.getIdTipoProc() == 3) {
				contexto.setCotifo(4);
			}
			break;
		case 4:
			contexto.setCotifo(1);
		    break;
		case 5:
			contexto.setCotifo(4);
		}

		return 0;
	}
	
	/**
	 * Puede llamarse desde las subclases para añadir funciones al repositorio
	 * @param repositorio
	 * @param contexto
	 */
	public void registrarSolucionadoresFormulas(SolucionadorRepository repositorio, Contexto contexto) {
		// Subclasses can override this to add functions on top of the defaults.
		SolverManager.registrarSolucionadoresFormulas(repositorio, contexto);
	}
	
	/**
	 * Puede llamarse desde las subclases para añadir nodos al repositorio
	 * @param ns
	 * @param contexto
	 */
  protected void registrarNodosSolucionadores(NodoSolverRepositorio ns, Contexto contexto) {
  	
  	// Five node solvers, each bound to this context; this variant does not use the ALERTA and
  	// VALIDACION solvers for any script scope.
  	ns.registrarSolver(NodoSolverRepositorio.INDICADOR, new IndicadorManager(contexto));
  	ns.registrarSolver(NodoSolverRepositorio.ASIGNACION, new AsignacionManager(contexto));
  	ns.registrarSolver(NodoSolverRepositorio.VALIDACION, new ValidacionManager(contexto));
  	ns.registrarSolver(NodoSolverRepositorio.ALERTA, new AlertaManager(contexto));
  	ns.registrarSolver(NodoSolverRepositorio.ASIGNACIONBD, new AsignacionDBManager(contexto));
  }


	public String getNombreComponente() {
		return "Componente 6 ComponenteValidaFormulasCargadas";
	}

	public String getDescripcionComponente() {
		return "Ejecuta las formulas cargadas donde el tipo de formula esta definido en el contexto";
	}

	/**
	 * Ejecuta una formula, puede ser llamada por subclases 
	 * 
	 */
	protected void ejecuteFormula(Contexto contexto, FormulaCargada fc) throws  Exception {
		// Uses the parser stored on fc before parsing, and does not clear the cache itself.
		fc.getParser().solucionarFormula(((STORMLang)fc.getParser()).root);
	}
	/**
	 * Shallow copy from Object.clone; this class has no fields of its own.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
