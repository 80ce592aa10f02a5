package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.utils.BusquedaRegistroBD;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Busqueda en base de datos por unico valor
 */

public class BAUManager implements Solucionador {

	protected Contexto contexto;
	
	public BAUManager(Contexto contexto) {
		this.contexto=contexto;
	}

	public void setValorVR(Funcion f, Object valor)	throws STORMParserException {
		//No hace nada
	}

	/**
	 * Checks that the key matches exactly one database row. One row gives true, none or several
	 * give false, a failed query raises its STORMParserException, and any other exception inside
	 * the try gives null.
	 */
	public Object solucionar(Funcion bauObject) throws STORMParserException 
	{
		FuncionGenerica fg = (FuncionGenerica)bauObject;
		System.out.println("TAMAÑO LISTA PARAMETROS:" + fg.getListaParams().size());
		BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(this.contexto);
		System.out.println("ANTES DE ENTRAR A OBTENER LLAVE");
		// This runs outside the try, so errors while building the key propagate instead of turning
		// into null.
		Object[] datos= busquedaRegistroBD.obtenerLlaveBusqueda(fg,"BUSQUEDA UNICO VALOR EN BD",false); 
		ArrayList filasFecha = null;
		try 
		{
			System.out.println("Antes de abrir conexion ...");
			Connection conn = this.contexto.getConnection();
			String[] consulta = busquedaRegistroBD.generarQueryBusqueda(datos,"BUSQUEDA UNICO VALOR EN BD",false);
			filasFecha = busquedaRegistroBD.buscaRegistroBD(consulta,"BUSQUEDA UNICO VALOR EN BD",conn);			
			// A null result list counts the same as an empty one.
			if(filasFecha==null||filasFecha.size()==0)
			{
				System.out.println("BAU :: NO ENCONTRO ALGUN VALOR EN LA BD CON ESA LLAVE.");
				return (new Boolean(false));
			}
			else if (filasFecha.size()==1)
			{
				System.out.println("BAU ::ENCONTRO UN UNICO VALOR EN LA BD CON ESA LLAVE.");
				return (new Boolean(true));
			}
			else
			{
				System.out.println("BAU ::ENCONTRO MAS DE UN VALOR EN LA BD CON ESA LLAVE.");
				return (new Boolean(false));
			}
		} 
		catch (STORMParserException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}  		
		
	}
}
