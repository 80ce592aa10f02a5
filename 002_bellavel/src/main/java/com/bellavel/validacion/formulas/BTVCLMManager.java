/*
 * Resolves a formula function from the reported information first, through the inherited buscar
 * with 2 as its second argument, and from the database through buscarBD otherwise. A reported
 * non-null value wins outright without any database query; a reported null or no reported data
 * leads to column 3 of the first database row. When the database gives nothing usable, nullable
 * functions get 0.0 and others a C6E00013 exception. Several matches in either source are not
 * rejected; the first one is used.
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

public class BTVCLMManager extends BusquedaReportadaManager implements
		Solucionador {
	
	private static final long serialVersionUID = 1L;

	public BTVCLMManager(Contexto contexto){
		super(contexto);
	}
	
	public Object solucionar(Funcion bruclmObject) throws STORMParserException {	
		FuncionGenerica bru = (FuncionGenerica) bruclmObject;
		ArrayList listP = bru.getListaParams();
		ArrayList filasEncontradas = buscar(listP, 2);
		// encontro en la tabla de BRU
		if(filasEncontradas != null && filasEncontradas.size() != 0){
				// si se encontro la celda en la tabla
					Valores v = (Valores)filasEncontradas.get(0);
					// A reported null falls back to the database instead of failing at once, so
					// the reported cell only blocks the lookup when it holds a value.
					if(v.getValor() == null){
						filasEncontradas = buscarBD(bru);
						if(filasEncontradas != null && filasEncontradas.size() != 0) {
							// The first row is taken without checking the count, and column 3 is
							// returned as a raw String.
							String[] valores = (String[])filasEncontradas.get(0);
							System.out.println("BTVCLM ::ENCONTRO UN UNICO VALOR EN LA BD CON ESA LLAVE.");
							if (valores != null && valores[3] != null) {
								return valores[3];
							}
							if(bru.esNull()){
								return new Double(0);
							}
							
							throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada","C6E00013", new Object[]{new Integer(getFilaBusqueda()), new Integer(contexto.getFc().getStrcodefo())});					
						}else{
							if(bru.esNull()){
								return new Double(0);
							}
							
							throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada","C6E00013", new Object[]{new Integer(getFilaBusqueda()), new Integer(contexto.getFc().getStrcodefo())});					
						}
					}else{
						// The reported value is returned as stored, with no conversion by sign.
						return v.getValor();
					}				
		}else{
			// no encontro datos en la BRU, se busca en la BD
			filasEncontradas = buscarBD(bru);
			
			// Same handling as the null-reported case above, except that the exception carries the
			// longer argument list with description, format and block.
			if(filasEncontradas != null && filasEncontradas.size() != 0){
				String[] valores = (String[])filasEncontradas.get(0);
				System.out.println("BTVCLM ::ENCONTRO UN UNICO VALOR EN LA BD CON ESA LLAVE.");
				if (valores != null && valores[3] != null) {
					return valores[3];
				}
				if(bru.esNull()){
					return new Double(0);
				}
				
				throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada","C6E00013", new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getFormato()), new Integer(contexto.getFc().getBloque()), new Integer(getFilaBusqueda()), "0", "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo()});				
			}else{
				if(bru.esNull()){
					return new Double(0);
				}
				
				throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada","C6E00013", new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getFormato()), new Integer(contexto.getFc().getBloque()), new Integer(getFilaBusqueda()), "0", "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo()});				
			}
		}
	}
	/**
	 * A failed query is propagated as an exception rather than returned as an empty result.
	 */
	public ArrayList buscarBD(FuncionGenerica fg) throws STORMParserException{
		BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(contexto);
		
		// Built outside the try, so a STORMParserException from key building propagates without
		// the stack-trace print below.
		Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg,"BUSQUEDA UNICO VALOR EN BD", false);
		ArrayList filasFecha = null;
		try {
			System.out.println("Antes de abrir conexion ...");
			Connection conn = contexto.getConnection();
			filasFecha = busquedaRegistroBD.buscaRegistroBD(busquedaRegistroBD.generarQueryBusqueda(datos,"BUSQUEDA UNICO VALOR EN BD", false),"BUSQUEDA UNICO VALOR EN BD", conn);
			return filasFecha;
		}catch(Exception e){
			e.printStackTrace();
			// Only STORMParserException fits the declared signature; any other exception, checked
			// or not, is wrapped in RuntimeException.
			if (e instanceof STORMParserException) {
				throw (STORMParserException) e;
			}
			throw new RuntimeException(e);
		}
	}


}
