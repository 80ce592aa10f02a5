/*
 * Resolves a formula function to one value from the database: a key is built from the function's
 * parameters, turned into a query and run on the context's connection, and column 3 of the single
 * matching row is returned. Zero rows or several rows give Boolean false instead of an error, and
 * a null value gives 0.0 when the function accepts nulls and an exception otherwise.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;
import com.bellavel.stormserver.solucionadores.utils.BusquedaRegistroBD;

import java.sql.Connection;
import java.util.ArrayList;

public class BAUCLMManager implements Solucionador {

	protected Contexto contexto;
	
	public BAUCLMManager(Contexto contexto) {
		this.contexto = contexto;
		
	}

	public void setValorVR(Funcion func, Object valor)
			throws STORMParserException {
	}
	public Object solucionar(Funcion bauObject) throws STORMParserException {
		
		FuncionGenerica fg = ((FuncionGenerica) bauObject);

		System.out.println("TAMAÑO LISTA PARAMETROS:" + fg.getListaParams().size());

		BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(contexto);
		
		// Cast outside the try, so a first parameter that is not an IFBR fails before any query
		// runs; it only supplies block, format and row for the null-value error message.
		IFBR objIFBR = (IFBR) fg.getListaParams().get(0);
		
		Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg,"BUSQUEDA UNICO VALOR EN BD", true);
		
        ArrayList filasFecha = null;
        try {
        	Connection conn = contexto.getConnection();
        	
        	filasFecha = busquedaRegistroBD.buscaRegistroBD(busquedaRegistroBD.generarQueryBusqueda(datos,"BUSQUEDA UNICO VALOR EN BD", true),"BUSQUEDA UNICO VALOR EN BD", conn);

            if (filasFecha == null || filasFecha.size() == 0) {
			
                System.out.println("BAUCLM :: NO ENCONTRO ALGUN VALOR EN LA BD CON ESA LLAVE.");

				return new Boolean(false);
			}
            // En este caso deberia encontrar un solo registro
            if (filasFecha.size() != 1) {
                System.out.println("BAUCLM ::ENCONTRO MAS DE UN VALOR EN LA BD CON ESA LLAVE.");
				return new Boolean(false);
			}

            String[] valores = (String[]) filasFecha.get(0);

			System.out.println("BAUCLM ::ENCONTRO UN UNICO VALOR EN LA BD CON ESA LLAVE.");

			// The value comes back as the raw String in column 3, e.g. a row whose fourth entry is
			// "12" returns "12", not a number.
			if (valores != null && valores[3] != null) {
				return valores[3];
			}

			
			if (!fg.esNull()) {
				throw new STORMParserException(
						"C6E00024 = NO SE PERMITEN VALORES NULOS DENTRO DE LA FORMULA (BUSQUEDA UNICO VALOR EN BD) :(BLOQUE {0} FORMATO {1} FILA{2})",
						"C6E00024",
						new Object[]{"" + objIFBR.getBloque(), "" + objIFBR.getFormato(),
								"" + objIFBR.getRenglon()});

				
			}

			return new Double(0);

		} catch (STORMParserException e) {
			// Rethrown unchanged so formula errors reach the caller; only other exceptions fall
			// through to the null return.
			throw e;
		} catch (Exception e) {
			// This catches every other exception from the block, so the method then returns null.
			e.printStackTrace();
		}
		return null;
	}

}
