/*
 * Counts the rows of a received block, found under format_block in the context's received records,
 * and returns the count as a Double.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.utils.MatrizDispersa;

import java.util.HashMap;
import java.util.Iterator;

public class ConteoManager extends ISNULLManager {

	public ConteoManager(Contexto ctx) throws Exception {
		super(ctx);
		contexto = null;
		contexto = ctx;
	}

	public boolean validarEstructura(String datos[], HashMap mapa) {
		if (datos == null)
			return false;
		if (datos.length != 3)
			return false;
		return true;
	}

	public Object solucionar(Funcion funcion) throws STORMParserException {

		FuncionGenerica fg = (FuncionGenerica) funcion;
		String params[] = (String[]) fg.getListaParams().get(0);
		String formato = params[0].replaceAll("'", "");
		String bloque = params[1].replaceAll("'", "");
		String columna = params[2].replaceAll("'", "");
		MatrizDispersa md = (MatrizDispersa) contexto.getReg4Recibi().get(formato + "_" + bloque);
		// The column must parse as an int or NumberFormatException ends the call; its value is not
		// used further.
		Integer.parseInt(columna);
		if (md == null)
		{
			// A block that was not received counts as zero rows.
			return new Double(0.0);
		}
		Iterator rows = md.getRowsKeys();
		double conteo = 0.0D;
		// Each row key adds one, so rows 1, 4 and 9 give 3.0.
		while (rows.hasNext()) {
			rows.next();
			conteo += 1.0;
		}
		return new Double(conteo);
	}
}
