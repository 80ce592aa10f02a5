/*
 * Runs every formula loaded in the context inside a Rhino context, so that formulas written in
 * another language run through contexto.runFormula and STORM formulas run through a STORMLang
 * parser. Each run builds fresh function and node solver repositories bound to the context. Each
 * formula is then solved once, or for each block and each row of its received sparse matrix
 * through ejecutarFormulaVariable. A failure is recorded with contexto.agregarError and the loop
 * goes on to the next formula; it stops only after more than 10000 errors. At the end the formula
 * type (cotifo) moves to its next stage.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.gdoc.common.util.Log;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.STORMLang;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;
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

/**
 * 
 * <p>Title: Componente Valida Formulas Cargadas</p>
 *
 * <p>Descripcion: Ejecuta las formulas cargadas en el contexto.</p> 
 *
 */
public class ComponenteValidaFormulasCargadas implements Componente, Cloneable {

	/**
	 * Keys are "formato_bloque". A key is added when the pair's only data row has no non-empty
	 * cell, and later formulas for that pair return at once. Nothing shown ever clears it. Because
	 * clone() is a shallow super.clone(), clones share this same map.
	 */
	Map<String,Boolean> fbVacios = new HashMap<String, Boolean>();
	
	public int ejecutarComponente(Contexto contexto)  throws Exception {
		// Entrando al contexto rhino
	    Context cx = null;

	    try{
	    	 // Rhino accepts setMaximumInterpreterStackDepth only in interpreted mode, so
	    	 // setOptimizationLevel(-1) must come before it. Interpreted mode is also what makes
	    	 // the instruction observer threshold take effect.
	    	 cx = Context.enter();
		     cx.setLanguageVersion(Context.VERSION_1_2);
		     cx.setOptimizationLevel(-1);
		     cx.setMaximumInterpreterStackDepth(200);   	     
		     cx.setInstructionObserverThreshold(200);
		    
		 // Fijando el contexto para poder utilizarlo desde fuera (Function)
		 Contexto.CURRENT_CONTEXT.set(contexto);
			
		 // Maps a format code to its Str_Grl_Formatos_VO; it is read below only to decide whether
		 // a format is hierarchical.
		 HashMap formatos = contexto.getReg2Enviar();
		  	
		// Condición para ejecutar todas las fórmulas
		if (contexto.getCotifo() == 4 || contexto.getCotifo() == 1)
			contexto.setEjecutarTodasLasFormulas(true);
		
		// Type 4 or 1 forces every formula to run; any other type leaves the flag as it already
		// was.
		ArrayList formulas = contexto.getFormulasCargadas();
		contexto.debug("CIE00001",new Object[] {"Formulas cargadas :"+formulas.size()+" tipo : "+contexto.getCotifo()} );
		
		SolucionadorRepository repositorio = new SolucionadorRepository();
		Solucionador manager = null;
		
		// Each of these 21 names gets its own FC_Default instance, bound to this context.
		String[]funciones = {"VR","BS","BRU","BRUCLM","BRUCLMVR","BRV","BRVCLM","BRVCLMVR","BTU","BTUCLM",
				"BTUCLMVR","BTV","BTVCLM","BTVCLMVR","BAU","BAUCLM","BAUCLMVR","BAV","BAVCLM","BAVCLMVR","VRBD" };

		for (int i=0;i<funciones.length;i++) {
			manager = new FC_Default(contexto);
			repositorio.registrarSolucionador(funciones[i], manager);
		}

		NodoSolverRepositorio ns = new NodoSolverRepositorio();
		
		registrarNodosSolucionadores(ns, contexto);
		
		// Runs after the defaults are registered, and subclasses can override it to add more
		// functions.
		registrarSolucionadoresFormulas(repositorio, contexto);
		
		// Needs the ALERTA and VALIDACION node solvers, so it must come after
		// registrarNodosSolucionadores.
		contexto.configureScriptScope(cx, 
				ns.recuperarSolver(NodoSolverRepositorio.ALERTA),
				ns.recuperarSolver(NodoSolverRepositorio.VALIDACION));
		
		Map formatosJerarquicos = contexto.getFormatosJerarquicos();

		for (int i=0;i<formulas.size();i++) {
			
			FormulaCargada fc = (FormulaCargada)formulas.get(i);

			// With aplvar off, the formula takes the branch that solves it only once, with no
			// block or row loop.
			if (contexto.isOnLoad()) {
				// En la carga la formula no se aplica sobre variables de formato
				fc.setAplvar(false);
			}	
			
			STORMLang parser = null;
			try {
				
				// A null language counts as STORM. Other languages skip parsing, and
				// ejecuteFormula hands them to contexto.runFormula.
				if (fc.getStrLanguage() == null || fc.getStrLanguage().equals("STORM")) 
				{
					// aseguramos de que estas variables no quedan residuales de una ejecucion anterior
					ArrayList leftVar = (ArrayList)repositorio.getWarehouse().get("#left");
					
					// The "#left" list lives in the repository warehouse, which every formula in
					// this run shares.
					if (leftVar != null) {
						leftVar.clear();
					}
					
					// The parser is given both repositories and stored on fc before
					// UnidadCompilacion parses the formula. mergeAndSetMaps runs only after that
					// parse.
					parser = new STORMLang(new StringReader(fc.getFormula()));
					
					parser.registrarRepositorio(repositorio);
					parser.registrarRepositorioNodos(ns);
					parser.cargarUbicacionIzq();				
					fc.setParser(parser);
					
					parser.UnidadCompilacion();				
					fc.mergeAndSetMaps();
				}
				
				//para obtener datos necesarios para la ejecucion de formulas
				contexto.setFc(fc);
				// The format is numeric only when aplvar is on (for example "12" becomes 12);
				// otherwise it is 0. A non-numeric code throws NumberFormatException, which the
				// Throwable catch below records as C6E00006.
				contexto.setFormatoFormula(Integer.parseInt(fc.isAplvar()?fc.getFormato():"0"));

				if (fc.isAplvar()){
										
					Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) formatos .get(fc.getFormato());
					// A format missing from the map counts as not hierarchical.
					boolean esJerarquico = formato != null && formato.isJerarquico();
					
					if (fc.isAplicaATodos()) {
						
						List bloques = new ArrayList();
						
						// A hierarchical format uses all of its leaf blocks; any other format uses
						// its own block list, which may be null and then gives n = 0.
						if (esJerarquico){ 
				            FormatoJerarquico fomatoJerarquico = (FormatoJerarquico) formatosJerarquicos.get(fc.getFormato());
				    		// Usar los hijos de este formato {formato:N,bloque:[M,P,...]}
							bloques = fomatoJerarquico.obtenerTodosLosBloquesHojas();
						}
						else
						{
							// Usar los bloques definidos en un formato. {formato:N,bloque:[M,P,...]}
							HashMap bloquesFormato = contexto.getBloquesFormato();
							bloques = (ArrayList) bloquesFormato.get(fc.getFormato());
						}
						
						//Solo soluciona la formula para el bloque que se principale en el evento.
						if (contexto.isEvent()){
							bloques = new ArrayList();
							bloques.add(contexto.getBloqueFormula());
						}
				
						int n = bloques == null ? 0:bloques.size(); 
						
						for (int indiceBloque = 0; indiceBloque<n; indiceBloque++){
							// A null entry makes toString throw, and the failure is recorded for
							// the whole formula.
							String bloque = bloques.get(indiceBloque).toString();
							fc.setBloque(bloque);
							
							ejecutarFormulaVariable(contexto, fc, fc.getFormato(), bloque, cx);
						}
					}
					else if (esJerarquico){
			            // Not every block, but the format is hierarchical: the formula runs over
			            // each leaf block under its own block.
			            FormatoJerarquico fomatoJerarquico = (FormatoJerarquico) formatosJerarquicos.get(fc.getFormato());
			    		// Usar los bloques hoja del bloque de la formula
						List bloques = fomatoJerarquico.obtenerBloquesHojas(fc.getBloque());
						
						int n = bloques.size(); 
						
						for (int indiceBloque = 0; indiceBloque<n; indiceBloque++) {
							String bloque = (String) bloques.get(indiceBloque);
							
							ejecutarFormulaVariable(contexto, fc, fc.getFormato(), bloque, cx);
						}//for
					
					}
					else
					{
				
						// A true result means the pair was skipped because it is empty or has no
						// rows. The same cleanup then runs here, and continue skips the
						// error-limit check below.
						boolean _continue = ejecutarFormulaVariable(contexto, fc, fc.getFormato(), fc.getBloque(), cx);
						
						if (_continue) {
							fc.getMapVars().clear();
							if (parser != null) {
								parser.limpiarRecursosParser();
							}
							continue;
						}
					}
				}
				else 
				{
					long start = System.currentTimeMillis();

					// Solved once, with no block or row set by this component.
					ejecuteFormula(contexto, fc, cx);
					long stop = System.currentTimeMillis();

				}
			    //borrando el mapa de variables de la formula
				fc.getMapVars().clear();

				if (parser != null) {
					parser.limpiarRecursosParser();
				}
				
				parser = null;
	
			}catch (Throwable e) {
				if (e.getMessage() != null)
					Log.getLogger().error(e.getMessage());
				else
					e.printStackTrace();
				if (e instanceof STORMParserException) {
					STORMParserException se = (STORMParserException )e;
					// A parser exception that carries its own parameters reports them unchanged.
					// Otherwise seven values are built: description, format, block, current row,
					// "0", code and type.
					if (se.getParametros()!= null && se.getParametros().length>0){
						contexto.agregarError(se.getCodigo(),se.getParametros());
					}
					else {
						e.printStackTrace();

						contexto.agregarError(se.getCodigo(),new Object[] { 
								fc.getDedefo(), 
								""+fc.getFormato(), 
								""+fc.getBloque(), 
								""+contexto.getFilaFormula(), 
								"0",
								""+fc.getStrcodefo(),
								""+contexto.getCotifo()
							  });
					}
				}
				else {
					e.printStackTrace();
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
			}

			// Checked after each formula. Once there are more than 10000 errors, the remaining
			// formulas are skipped, but the type transition below still runs.
			if (contexto.getErrors() > 10000L) {
		      System.out.println("Se llego al maximo numero de errores: 10000");
		      break;
			}
			
		}
		
		// The transitions are 1 to -1, 2 to 5, 3 to 2 (or to 4 when idTipoProc is 3), 4 to 1 and 5
		// to 4; any other value is left as is. For example, starting at 3 with idTipoProc 1, later
		// runs go 2, 5, 4, 1, -1.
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
		
		} finally {
			// Pairs with the Context.enter call above, even when setup throws.
			Context.exit();
		}	

		return 0;
	}
	
	/**
	 * Puede llamarse desde las subclases para añadir funciones al repositorio
	 * @param repositorio
	 * @param contexto
	 */
	public void registrarSolucionadoresFormulas(SolucionadorRepository repositorio, Contexto contexto) {
		SolverManager.registrarSolucionadoresFormulas(repositorio, contexto);
	}
	
	/**
	 * Puede llamarse desde las subclases para añadir nodos al repositorio
	 * @param ns
	 * @param contexto
	 */
  protected void registrarNodosSolucionadores(NodoSolverRepositorio ns, Contexto contexto) {
  	
  	// Five node solvers, each a new instance bound to this context; ALERTA and VALIDACION are read
  	// back when the script scope is configured.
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
	protected void ejecuteFormula(Contexto contexto, FormulaCargada fc, Context cx) throws  Exception {
		// A STORM formula uses the parser stored on fc during parsing. Its cache is cleared on
		// every call, so each row starts fresh.
		if (fc.getStrLanguage() != null && !fc.getStrLanguage().equals("STORM")) {
			contexto.runFormula(fc, cx);
		}
		else 
		{						
			// limpieza de la cache antes de solucionar
			fc.clearCache();
			fc.getParser().solucionarFormula(((STORMLang)fc.getParser()).root);
		}
	}

	/**
	 * Sets block and row in the context and solves the formula for each row. It returns true when
	 * the pair is skipped as empty or has no rows, and false after the rows have been processed.
	 */
	private boolean ejecutarFormulaVariable(Contexto contexto, 
			FormulaCargada fc, 
			String formato, 
			String bloque, 
			Context cx)
			throws STORMParserException {
		// A non-numeric block throws NumberFormatException here, which reaches the caller's
		// Throwable catch.
		contexto.setBloqueFormula(Integer.parseInt(bloque));
		HashMap reg4Recibi = contexto.getReg4Recibi();
		String key_formato_bloque = formato+"_"+bloque;
		// The matrix key joins format and block, for example "12_3".
		MatrizDispersa reg4RecibiMat = (MatrizDispersa)reg4Recibi.get(key_formato_bloque);
		
		ArrayList filas = reg4RecibiMat==null ? null:reg4RecibiMat.getOrderRowsKeys();
		
		//Solo soluciona la formula para una fila (columna de 6 digitos en el formulario) 
		//que se principale en el evento.
		if (contexto.isEvent()){
			// An event solves only its own row, even when no matrix was received, so filas is no
			// longer null past this point.
			filas = new ArrayList();
			filas.add(contexto.getFilaFormula());
		}
		
		/*
		 * Omitir formatos vacios
		 */
		boolean vacios = fbVacios.containsKey(key_formato_bloque);
		
		if (vacios) {
			return true;
		}
		
		// No matrix and no event: there is nothing to solve.
		if (filas == null) {
			return true;
		}

		// Los eventos no se validan; se revisa si la unica fila de datos (sin contar la 999999) esta vacia
		if
		(	!contexto.isEvent() &&
			contexto.isValidarFormatosVacios() && (
					(filas.size() == 1 && (Integer)(filas.get(0)) != 999999) ||
					(filas.size() == 2 && (Integer)(filas.get(1)) == 999999)
			)
		)
		{
			// Reached only when there is one data row besides the 999999 row, for example [7] or
			// [7, 999999]. Only cells of that first row are counted; null, empty strings and Tipo4
			// values with an empty getValor_rep do not count.
			Integer fila = (Integer)filas.get(0); 
			
			Iterator cols = reg4RecibiMat.getColums((Integer)filas.get(0));
			
			int totalCols = 0;
			
			while (cols != null && cols.hasNext()) {
				Integer columna =  (Integer)cols.next();
				Object dato = reg4RecibiMat.getCell(fila, columna);	
				if (dato != null 
					&& !(dato instanceof String 
						&& ((String)dato).length() == 0)
					&& !(dato instanceof Tipo4
						&& ((Tipo4)dato).getValor_rep().length() == 0))
					totalCols++;
			}	
			
			if (totalCols == 0) {
				System.out.println("Omitiendo datos para Formato "+formato+
								" bloque "+bloque+" -- fc "+ fc.getStrcodefo()+
								" contexto.isValidarFormatosVacios() "+
								contexto.isValidarFormatosVacios());
				// The pair is remembered as empty, so later formulas skip it without scanning
				// again.
				fbVacios.put(key_formato_bloque, true);
				return true;
			}
		}
		
		for (int fi = 0; fi<filas.size(); fi++){
			
			// The row key 999999 is never solved.
			if (((Integer)filas.get(fi)) == 999999) {
				continue;
			}
						
			// limpieza de cache de formula entre filas
			if (fi>0) {
				fc.clearCache();
			}
			
			// Set before solving, so that solvers and the error parameters below see the current
			// row.
			contexto.setFilaFormula((Integer)(filas.get(fi)));

			try{

				contexto.debug("C6E00011",new Object[] {"[" +contexto.getCotifo()+"] : SOLUCIONANDO"
						, formato, bloque, ""+contexto.getFilaFormula()
						, "0", ""+contexto.getFc().getStrcodefo(), ""+contexto.getCotifo()});

				long start = System.currentTimeMillis();
				ejecuteFormula(contexto, fc, cx);

				long stop = System.currentTimeMillis();
				contexto.debug("C6E00011",new Object[] {"[" +contexto.getCotifo()+"] : SOLUCIONADO EN ["+start+","+stop+"] : "+(stop-start)
						, formato, bloque, ""+contexto.getFilaFormula()
						, "0", ""+contexto.getFc().getStrcodefo(), ""+contexto.getCotifo()});
			
			} catch (Exception e){
				// A row that fails is recorded and the loop goes on to the next row; the error
				// limit is not checked between rows.
				if (e instanceof STORMParserException) {
					STORMParserException pe = (STORMParserException )e;
					
					if (pe.getParametros()!= null && pe.getParametros().length>0){
						contexto.agregarError(pe.getCodigo(),pe.getParametros());
					}
					else {
						// NOTA ERROR CRITICO
						// cuando no hay parametros de error es porque no fueron interceptados
						e.printStackTrace();

						contexto.agregarError(pe.getCodigo(),new Object[] { 
							      contexto.getFc().getDedefo(), 
						          ""+formato, ""+bloque , 
						          ""+contexto.getFilaFormula(), "0",
						          ""+contexto.getFc().getStrcodefo(),
						          ""+contexto.getCotifo()
					  });

					}
				}
				else{

					// A non-parser failure is recorded as C6E00008 and also passed to
					// contexto.exception.
					contexto.agregarError("C6E00008",new Object[] {
							fc.getDedefo(), 
							""+formato, ""+bloque,
							""+contexto.getFilaFormula(), "0", 
							new Integer(fc.getStrcodefo()),
							""+contexto.getCotifo()
						  });

					contexto.exception (e);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Shallow copy: the clone shares fbVacios with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
