/*
 * Resolves a formula function by first searching the reported information through the inherited
 * buscar, with 2 as its second argument, and only then the database through buscarBD. A single
 * reported cell with a value is returned converted by its sign code, but only when the database
 * has no row for the key; several reported cells, a reported null or a database hit end in false,
 * 0.0 or an exception. With nothing reported, the value comes from column 3 of a single database
 * row. Nullable functions get 0.0 where others get an exception.
 */
package com.bellavel.validacion.formulas;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.utils.BusquedaRegistroBD;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BTUCLMManager extends BusquedaReportadaManager implements
		Solucionador {
	
	private static final long serialVersionUID = 1L;

	public BTUCLMManager(Contexto contexto){
		super(contexto);
	}
	public Object solucionar(Funcion bruclmObject) throws STORMParserException {	
		FuncionGenerica bru = (FuncionGenerica) bruclmObject;
		ArrayList listP = bru.getListaParams();
		ArrayList filasEncontradas = buscar(listP, 2);
		// encontro en la tabla de BRU
		if(filasEncontradas != null && filasEncontradas.size() != 0){
				// Several reported cells for one key are rejected with C6E00014 before any value
				// is read.
				if(filasEncontradas.size() > 1) throw new STORMParserException("en este caso encontro la llave varias veces","C6E00014", new Object[]{contexto.getFc().getDedefo(), new Integer (contexto.getFc().getStrcodefo()), "0", new Integer(getFilaBusqueda()), "0", "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo()});
				else{
					// si se encontro la celda en la tabla
					Valores v = (Valores)filasEncontradas.get(0);
					// A reported cell with no value does not fall back to the database here:
					// nullable functions get 0.0, others C6E00013.
					if(v.getValor() == null){
						if (bru.esNull()){
							return new Double(0);
						}
						
						throw new STORMParserException(
								"se encontro la llave pero no el valor de la celda",
								"C6E00013",
								new Object[] { new Integer(getFilaBusqueda()),
										new Integer(contexto.getFc().getStrcodefo()) });
						
						
					}else{
						
						// With a reported value, the database is queried as a check: more than one
						// row returns false, exactly one row throws C6E00013, and only an empty
						// result lets the reported value through.
						filasEncontradas = buscarBD(bru);
						if(filasEncontradas != null && filasEncontradas.size() != 0){							
							if(filasEncontradas.size() != 1){
								System.out.println("BTUCLM ::ENCONTRO MAS DE UN REGISTRO CON ESA LLAVE.");
								return new Boolean(false);
							}else
								throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada","C6E00013", new Object[]{new Integer(getFilaBusqueda()), new Integer(contexto.getFc().getStrcodefo())});							
						}else{
							// no hay registro en la BD, se usa el valor encontrado en la BRU
							if(!v.getSigno().equals("+")&& !v.getSigno().equals("-")&& !v.getSigno().equals("P")){
								// Reached only for signs other than +, - and P, which are parsed
								// as a Double (a non-numeric string throws NumberFormatException);
								// F parses a yyyy/MM/dd Date with failure mapped to C6E00012,
								// while T and any other sign return the String unchanged.
								if(v.getSigno().equals("F")){
									try{
									return (new SimpleDateFormat("yyyy/MM/dd")).parse(v.getValor());
									}catch(ParseException e){
										throw new STORMParserException("NO SE PUDO LEER UNA CELDA EN UN VR", "C6E00012", new Object[]{contexto.getFc().getDedefo(), "0", "0", new Integer(filaBusqueda), "0", "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo()});
									}									
								}else if(v.getSigno().equals("T"))
									return v.getValor();
							}else 
								return new Double(v.getValor());
							return v.getValor();
						}						
					}
				}				
		}else{
			// no encontro datos en la BRU, se busca en la BD
			filasEncontradas = buscarBD(bru);
			
			// Without reported data exactly one database row is required; several rows throw
			// C6E00013 rather than returning false as in the reported branch.
			if(filasEncontradas != null && filasEncontradas.size() != 0){
				//debe haber un unico valor con esa llave
				if(filasEncontradas.size() != 1)
					throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada","C6E00013", new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getFormato()), new Integer(contexto.getFc().getBloque()), new Integer(getFilaBusqueda()), "0", "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo()});
				else{
					String[] valores = (String[])filasEncontradas.get(0);
					System.out.println("BTUCLM ::ENCONTRO UN UNICO VALOR EN LA BD CON ESA LLAVE.");
					if (valores != null && valores[3] != null) {
						return valores[3];
					}
					if(bru.esNull()){
						return new Double(0);
					}
					throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada","C6E00013", new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getFormato()), new Integer(contexto.getFc().getBloque()), new Integer(getFilaBusqueda()), "0", "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo()});					
				}			}else{
				// An empty database result is handled like a null value: 0.0 for nullable
				// functions, C6E00013 otherwise.
				if(bru.esNull()){
					return new Double(0);
				}
				
				throw new STORMParserException("en este caso no encontro alguna de las matrices en la informacion reportada","C6E00013", new Object[]{contexto.getFc().getDedefo(), new Integer(contexto.getFc().getFormato()), new Integer(contexto.getFc().getBloque()), new Integer(getFilaBusqueda()), "0", "" + contexto.getFc().getStrcodefo(), "" + contexto.getCotifo()});				
			}			
		}
	}
	/**
	 * Builds the key with the flag set to false and returns the matching rows. Any exception in the
	 * search is passed on to the caller.
	 */
	public ArrayList buscarBD(FuncionGenerica fg) throws STORMParserException{
		BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(contexto);
		
		Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg,"BUSQUEDA UNICO VALOR EN BD", false);
		ArrayList filasFecha = null;
		try {
			System.out.println("Antes de abrir conexion ...");
			Connection conn = contexto.getConnection();
			filasFecha = busquedaRegistroBD.buscaRegistroBD(busquedaRegistroBD.generarQueryBusqueda(datos,"BUSQUEDA UNICO VALOR EN BD", false),"BUSQUEDA UNICO VALOR EN BD", conn);
			return filasFecha;
		}catch(Exception e){
			e.printStackTrace();
			// Other checked exceptions are wrapped in RuntimeException because the signature
			// declares only STORMParserException; the stack trace is printed first either way.
			if (e instanceof STORMParserException) throw (STORMParserException) e;
			throw new RuntimeException(e);
		}
	}



}
