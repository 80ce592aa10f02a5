package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.storm.parser.stormlang.solvers.SolucionadorFuncion;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.FuncionGenericaScript;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base solver for single-variable functions. Returns true when the variable's value resolves to
 * null.
 */
public class ISNULLManager implements SolucionadorFuncion {

	public static final int FILA999999 = 999999;

	/**
	 * Anchored identifier pattern: the whole string must be a letter or underscore followed by
	 * letters, digits or underscores.
	 */
	protected static Pattern variables = Pattern
			.compile("^[a-zA-Z_]([a-zA-Z0-9_]*)$");

	Contexto contexto;

	public ISNULLManager(Contexto acontexto) {
		this.contexto = acontexto;
	}

	@Override
	public Object solucionar(Funcion funcion) throws STORMParserException {
		String[] data = getDatos((FuncionGenerica) funcion);
		String varName = data[0];
		Object solucion = getValueAt(varName, (FuncionGenerica) funcion);
		if (solucion == null)
			return new Boolean(true);
		return new Boolean(false);
	}

	/**
	 * The first parameter holds the array of argument names; an empty array is turned into null so
	 * callers test a single case.
	 */
	protected String[] getDatos(FuncionGenerica function) {
		String[] ret = (String[]) function.getListaParams().get(0);
		if (ret == null || ret.length == 0)
			return null;
		return ret;
	}

	public boolean validarEstructura(String[] datos, HashMap mapaVars) {
		// Needs exactly one argument, a valid identifier. Unseen names are registered in mapaVars
		// as false.
		if (datos == null || datos.length != 1) {
			return false;
		} else {
			Matcher m = variables.matcher(datos[0]);
			if (!(m.find()))
				return false;
			if (!mapaVars.containsKey(datos[0]))
				mapaVars.put(datos[0], new Boolean(false));
		}
		return true;
	}
	
	protected Object getValueAt(String varName, FuncionGenerica function) {
		Object ret = null;
		HashMap varList = contexto.getFc().getMapVars();
		// The variable must already be mapped; an unknown name makes the next line fail with a
		// NullPointerException.
		FuncionGenerica mapping = (FuncionGenerica) varList.get(varName);
		// The null flag is cleared so the mapping computes its real value, then restored at the
		// end, also before an exception from solving is passed on.
		boolean oldIsNull = mapping.esNull();
		mapping.setEsNull(false);

		// Mirar si no tiene solvers y hay solvers en los parametros...
		if (mapping.getSolver() == null && function.getListaParams().size() > 1) {
			SolucionadorRepository rep = (SolucionadorRepository) function
					.getListaParams().get(1);
			mapping.registrarSolucionador(rep.getSolucionador(mapping.getTipo()));
		}
		try {
			// Script mappings need the current context before they can be solved.
			if (mapping instanceof FuncionGenericaScript) {
				FuncionGenericaScript fgs = (FuncionGenericaScript) mapping;
				fgs.setContext(contexto);
			}
			ret = mapping.obtenerSolucion();
		} catch (STORMParserException e) {
			// A solver reports a missing value this way while esNull is off: it counts as null.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new RuntimeException(e);
		} finally {
			mapping.setEsNull(oldIsNull);
		}
		return ret;

	}

	public Contexto getContexto() {
		return contexto;
	}

	public void setContexto(Contexto contexto) {
		this.contexto = contexto;
	}
}
