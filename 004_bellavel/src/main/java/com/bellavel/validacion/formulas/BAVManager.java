/*
 * Checks whether at least one database row matches a key built from the formula parameters: one or
 * more rows give Boolean true and none gives false. The key comes from BusquedaRegistroBD with the
 * false flag, and the query is then built and run on the context connection. A
 * STORMParserException from the query is rethrown; any other exception in the try is printed and
 * yields null. setValorVR does nothing.
 */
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
 * Busqueda en base de datos de al menos un valor
 * Minimo &gt;= 1 
 * 
 */
public class BAVManager implements Solucionador {

	protected Contexto contexto;
	
	public BAVManager(Contexto contexto) {
		this.contexto=contexto;
	}

	public void setValorVR(Funcion f, Object valor)	throws STORMParserException {
		//No hace nada
	}

	public Object solucionar(Funcion bavObject) throws STORMParserException {
		FuncionGenerica fg = (FuncionGenerica)bavObject;
		System.out.println("TAMAÑO LISTA PARAMETROS:" + fg.getListaParams().size());
		BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(this.contexto);
		System.out.println("ANTES DE ENTRAR A OBTENER LLAVE");
		Object[] datos= busquedaRegistroBD.obtenerLlaveBusqueda(fg,"BUSQUEDA AL MENOS UN VALOR EN BD",false); 
		ArrayList filasFecha = null;
		try 
		{
			System.out.println("Antes de abrir conexion ...");
			Connection conn = this.contexto.getConnection();
			String[] consulta = busquedaRegistroBD.generarQueryBusqueda(datos,"BUSQUEDA AL MENOS UN VALOR EN BD",false);
			filasFecha = busquedaRegistroBD.buscaRegistroBD(consulta,"BUSQUEDA AL MENOS UN VALOR EN BD",conn);			
			// A null list and an empty list both count as no match.
			if(filasFecha==null||filasFecha.size()==0)
			{
				System.out.println("BAV :: NO ENCONTRO ALGUN VALOR EN LA BD CON ESA LLAVE.");
				return (new Boolean(false));
			}
			else
			{
				// Any count from one upward gives true, so three rows still return true.
				System.out.println("BAV ::ENCONTRO AL MENOS UN VALOR EN LA BD CON ESA LLAVE.");
				return (new Boolean(true));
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
