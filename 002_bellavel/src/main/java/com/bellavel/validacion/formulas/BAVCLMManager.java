/*
 * Resolves a formula function to a value from the database: the key built from the parameters
 * becomes a query on the context's connection, and column 3 of the first returned row is the
 * result. Several matching rows are not an error. When no row matches or the value is null, the
 * result is 0.0 if the function accepts nulls and an exception with code C6E00026 otherwise.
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

public class BAVCLMManager implements Solucionador {

	protected Contexto contexto;
	
	public BAVCLMManager(Contexto contexto) {
		this.contexto = contexto;
	}
	
	public void setValorVR(Funcion func, Object valor)
			throws STORMParserException {
	}

	@Override
	public Object solucionar(Funcion bavObject) throws STORMParserException {
		
		FuncionGenerica fg = ((FuncionGenerica) bavObject);

		System.out.println("TAMAÑO LISTA PARAMETROS:" + fg.getListaParams().size());

		BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(contexto);

		IFBR objIFBR = (IFBR) fg.getListaParams().get(0);

		Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg,
				"BUSQUEDA UNICO VALOR EN BD", true);

		
		ArrayList filasFecha = null;
		try {

			System.out.println("Antes de abrir conexion ...");
			Connection conn = contexto.getConnection();
			filasFecha = busquedaRegistroBD
					.buscaRegistroBD(
							busquedaRegistroBD.generarQueryBusqueda(datos,
									"BUSQUEDA UNICO VALOR EN BD", true),
							"BUSQUEDA UNICO VALOR EN BD", conn);

			// An empty result is treated like a null value, so the same nullable check decides
			// between 0.0 and the exception.
			if (filasFecha == null || filasFecha.size() == 0) {
				if (fg.esNull() ) {
					return new Double(0);
				}
				
				throw new STORMParserException(
						"C6E00026 = NO SE PERMITEN VALORES NULOS DENTRO DE LA FORMULA (BUSQUEDA AL MENOS UN VALOR EN BD) :(BLOQUE {0} FORMATO {1} FILA{2})",
						"C6E00026",
						new Object[]{"" + objIFBR.getBloque(), "" + objIFBR.getFormato(),
								"" + objIFBR.getRenglon()});

				
			}
		

			// Only the first row is read; the row count is not checked, so any later matches are
			// ignored.
			String[] valores = (String[]) filasFecha.get(0);

			System.out.println("BAVCLM ::ENCONTRO UN UNICO VALOR EN LA BD CON ESA LLAVE.");

			if (valores != null && valores[3] != null) {

				return valores[3];
			}

			if (!fg.esNull()) {
				throw new STORMParserException(
						"C6E00026 = NO SE PERMITEN VALORES NULOS DENTRO DE LA FORMULA (BUSQUEDA AL MENOS UN VALOR EN BD) :(BLOQUE {0} FORMATO {1} FILA{2})",
						"C6E00026",
						new Object[]{"" + objIFBR.getBloque(), "" + objIFBR.getFormato(),
								"" + objIFBR.getRenglon()});



			}
			
			return new Double(0);
		} catch (STORMParserException e) {
			// Rethrown so that C6E00026 reaches the caller instead of being printed by the general
			// handler below.
			throw e;
		} catch (Exception e) {
			// Any other exception is caught here and the method
			// returns null.
			e.printStackTrace();
		}
		
		return null;
	}

}
