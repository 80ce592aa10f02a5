package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolverRepositorio;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.AsignacionManager;
import com.bellavel.stormserver.solucionadores.ValidacionManager;

import org.mozilla.javascript.Context;

/**
 * <b>Title:</b> ComponenteValidaEventos<br/>
 * <b>Description:</b> Componente que ejecuta las formulas cargadas como eventos,
 * con solucionadores de asignacion y validacion.
 * 
 * Al heredar de la clase {@link ComponenteValidaFormulasCargadas} solo se reimplementan los metodos registrarNodosSolucionadores
 * y ejecuteFormula, que fija el tipo de formula en 0 antes de ejecutarla.<br/>
 */
public class ComponenteValidaEventos extends ComponenteValidaFormulasCargadas  {
    
	/**
	 * Only assignment and validation solvers are registered for event formulas.
	 */
	@Override
    protected void registrarNodosSolucionadores( NodoSolverRepositorio ns, Contexto contexto ) {
		ns.registrarSolver( NodoSolverRepositorio.ASIGNACION, new AsignacionManager( contexto) );
		ns.registrarSolver( NodoSolverRepositorio.VALIDACION, new ValidacionManager( contexto) );
		System.out.println("Registrando Solucionadores para eventos");
    }
    
	@Override
	protected void ejecuteFormula( Contexto contexto, FormulaCargada fc, Context cx ) throws Exception {
		System.out.println("Ejecutando Formula Evento: " + fc.getStrcodefo() + " setTipo:0");
		// The type is set on the loaded formula object itself before the parent runs it, so fc
		// keeps type 0 after the call.
		fc.setStrcotifo(0);
		super.ejecuteFormula(contexto, fc, cx);
    }
    
}
