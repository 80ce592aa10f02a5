/*
 * Registers nine solver objects in a SolucionadorRepository under keywords such as TOTAL, CASE and
 * NIT, each built with the same Contexto.
 */
package com.bellavel.validacion.util;

import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.formulas.BuscarRefManager;
import com.bellavel.validacion.formulas.CaseManager;
import com.bellavel.validacion.formulas.FechaCorteManager;
import com.bellavel.validacion.formulas.HOYManager;
import com.bellavel.validacion.formulas.ISNULLManager;
import com.bellavel.validacion.formulas.NITManager;
import com.bellavel.validacion.formulas.StringLengthManager;
import com.bellavel.validacion.formulas.TotalesManager;
import com.bellavel.validacion.formulas.TruncarManager;

/**
 * Holds only the static registration method and keeps no state of its own.
 */
public class FindInconsistenciaFormula {

	
	/**
	 * Every manager is constructed here, so each call creates fresh instances; an exception from
	 * any constructor or registration propagates and leaves the keywords after it unregistered.
	 */
	public static void registrarSolucionadores(SolucionadorRepository repositorio, Contexto contexto) throws Exception {
		repositorio.registrarSolucionador("TOTAL", new TotalesManager(contexto));
		repositorio.registrarSolucionador("BUSCARREF",new BuscarRefManager(contexto));
		repositorio.registrarSolucionador("STRINGLENGTH",new StringLengthManager(contexto));
		repositorio.registrarSolucionador("CASE",new CaseManager(contexto));
		repositorio.registrarSolucionador("FECHA_CORTE",new FechaCorteManager(contexto));
		repositorio.registrarSolucionador("HOY",new HOYManager(contexto));
		repositorio.registrarSolucionador("ISNULL",new ISNULLManager(contexto));
		repositorio.registrarSolucionador("NIT",new NITManager(contexto));
		repositorio.registrarSolucionador("TRUNCAR",new TruncarManager(contexto));
	}
	
	
}
