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
 * Busqueda en base de datos de al menos un valor
 * Minimo &gt;= 1 
 * 
 */
public class BAVCLMManager implements Solucionador {

	protected Contexto contexto;
	
	public BAVCLMManager(Contexto contexto) {
		this.contexto=contexto;
	}

	public void setValorVR(Funcion f, Object valor)	throws STORMParserException {
		//No hace nada
	}

	/**
	 * Returns the fourth column of the first row matched by the key. More than one row is
	 * accepted.
	 */
	public Object solucionar(Funcion bavObject) throws STORMParserException {
		FuncionGenerica fg = (FuncionGenerica)bavObject;
		System.out.println("TAMAÑO LISTA PARAMETROS:" + fg.getListaParams().size());
		BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(this.contexto);
		// Parameter 0 must be an IFBR. It only supplies the block, format and row for error
		// C6E00026.
		IFBR objIFBR = (IFBR) fg.getListaParams().get(0);
		Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg,"BUSQUEDA UNICO VALOR EN BD",true);
		ArrayList filasFecha = null;
		try {
			System.out.println("Antes de abrir conexion ...");
			Connection conn = this.contexto.getConnection();
			String[] consulta = busquedaRegistroBD.generarQueryBusqueda(datos,"BUSQUEDA UNICO VALOR EN BD",true);
			filasFecha = busquedaRegistroBD.buscaRegistroBD(consulta,"BUSQUEDA UNICO VALOR EN BD",conn);			
			// With no rows the result is Double 0 when null is allowed. Otherwise C6E00026 is
			// thrown to the caller.
			if(filasFecha==null||filasFecha.size()==0)
			{
				//sin resultados: cero si se permite null, si no excepcion
				if(fg.esNull())
					return  new Double(0);
				throw new STORMParserException("C6E00026 = NO SE PERMITEN VALORES NULOS DENTRO DE LA FORMULA (BUSQUEDA AL MENOS UN VALOR EN BD) :(BLOQUE {0} FORMATO {1} FILA{2})" , "C6E00026",new Object[]{objIFBR.getBloque()+"",objIFBR.getFormato()+"",objIFBR.getRenglon()+""});
			}
			else
			{
				//recojo el primero
				String[] valores = (String[]) filasFecha.get(0);
				System.out.println("BAVCLM ::ENCONTRO UN UNICO VALOR EN LA BD CON ESA LLAVE.");
				// This assumes at least four entries per row. A null cell follows the same null
				// rule as an empty result.
				if(valores!=null && valores[3]!=null)
					return valores[3];
				else if(!fg.esNull())
					throw new STORMParserException("C6E00026 = NO SE PERMITEN VALORES NULOS DENTRO DE LA FORMULA (BUSQUEDA AL MENOS UN VALOR EN BD) :(BLOQUE {0} FORMATO {1} FILA{2})" , "C6E00026",new Object[]{objIFBR.getBloque()+"",objIFBR.getFormato()+"",objIFBR.getRenglon()+""});
				//si se permite null entonces devuelva cero
				return new Double(0);
			}
		} 
		catch (STORMParserException e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
