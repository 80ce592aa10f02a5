/*
 * Resolves a lookup formula that expects exactly one database row for a key and returns one cell
 * of that row. solucionar asks BusquedaRegistroBD for the key, builds the query from it and runs
 * it on the context's connection, and the number of rows found picks the result. setValorVR does
 * nothing, so this resolver only produces values.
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

/**
 * Busqueda en base de datos por unico valor
 */

public class BAUCLMManager implements Solucionador {

	/**
	 * Context handed to each BusquedaRegistroBD built here; it also supplies the database
	 * connection.
	 */
	protected Contexto contexto;
	
	public BAUCLMManager(Contexto contexto) {
		this.contexto=contexto;
	}

	public void setValorVR(Funcion f, Object valor)	throws STORMParserException {
		//No hace nada
	}

	public Object solucionar(Funcion bauObject) throws STORMParserException {
		FuncionGenerica fg = (FuncionGenerica)bauObject;
		System.out.println("TAMAÑO LISTA PARAMETROS:" + fg.getListaParams().size());
		BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(this.contexto);
		// The first parameter is read only for its block, format and row, which fill the
		// placeholders of the C6E00024 error.
		IFBR objIFBR = (IFBR) fg.getListaParams().get(0);
		// Building the key happens outside the try, so any exception it raises reaches the caller
		// instead of becoming null.
		Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg,"BUSQUEDA UNICO VALOR EN BD",true);
		ArrayList filasFecha = null;
		try {
			Connection conn = this.contexto.getConnection();
			String[] consulta = busquedaRegistroBD.generarQueryBusqueda(datos,"BUSQUEDA UNICO VALOR EN BD",true);
			filasFecha = busquedaRegistroBD.buscaRegistroBD(consulta,"BUSQUEDA UNICO VALOR EN BD",conn);			
			if(filasFecha==null||filasFecha.size()==0)
			{
				System.out.println("BAUCLM :: NO ENCONTRO ALGUN VALOR EN LA BD CON ESA LLAVE.");
				// Finding no row gives Boolean false rather than an exception.
				return (new Boolean(false));
			}
			else if (filasFecha.size()==1)
			{
				//recojo el unico
				String[] valores = (String[]) filasFecha.get(0);
				System.out.println("BAUCLM ::ENCONTRO UN UNICO VALOR EN LA BD CON ESA LLAVE.");
				// Each row is a String array, and index 3 holds the returned value: a single row
				// {a, b, c, "150"} yields the String "150", not a number.
				if(valores!=null && valores[3]!=null)
					return valores[3];
				else if(!fg.esNull())
					throw new STORMParserException("C6E00024 = NO SE PERMITEN VALORES NULOS DENTRO DE LA FORMULA (BUSQUEDA UNICO VALOR EN BD) :(BLOQUE {0} FORMATO {1} FILA{2})" , "C6E00024",new Object[]{objIFBR.getBloque()+"",objIFBR.getFormato()+"",objIFBR.getRenglon()+""});
				//si se permite null entonces devuelva cero
				return new Double(0);
			}
			else
			{
				// Two or more matches also give false, so the caller cannot tell them apart from
				// no match.
				System.out.println("BAUCLM ::ENCONTRO MAS DE UN VALOR EN LA BD CON ESA LLAVE.");
				return (new Boolean(false));
			}
		} 
		catch (STORMParserException e) {
			throw e;
		}
		catch (Exception e) {
			// STORMParserException is passed on to the caller above; any other error gives null.
			e.printStackTrace();
			return null;
		}  		
		
	}
}
