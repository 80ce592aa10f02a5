/*
 * Keeps a static registry mapping solver ids to classes. It is loaded once from the solucionadores
 * resource bundle, can be extended at runtime, and is turned into Solucionador instances
 * registered in a repository for a given Contexto.
 */
package com.bellavel.util;

import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.stormserver.component.base.Contexto;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class SolverManager {

	
	private static HashMap<String,Class> solvers = new HashMap<String,Class>(); 

	
	
	
	/**
	 * Returns the live map, so changes made through it affect later registrations.
	 */
	public static HashMap<String,Class> getSolvers() {
		return solvers;
	}
	static{

		try{
		// The empty locale selects the base bundle. A class that fails to load is logged and left
		// out; a missing bundle leaves the map empty.
		ResourceBundle caracteres = ResourceBundle.getBundle("solucionadores",new Locale("")); 
		Enumeration enu = caracteres.getKeys();
		
		while(enu.hasMoreElements()){
			String id = enu.nextElement().toString();
			String clase = caracteres.getString(id);
			try {
				solvers.put(id,Class.forName(clase));
			}
			catch(Throwable exc) {
				System.out.println(id+","+clase+" no pudo ser cargada");
			}
		}
		
		}catch(Exception exc){
			exc.printStackTrace();
		}	
	}

	/**
	 * Replaces any class already stored under the same id.
	 */
	public static void agregarSolucionador(String id ,String clase) {
	
		
			try {
				solvers.put(id,Class.forName(clase));
			}
			catch(Throwable exc) {
				System.out.println(id+","+clase+" no pudo ser cargada");
			}
	
	}
	
	/**
	 * Each call creates new instances. A class without a public constructor taking Contexto is
	 * logged and skipped, and HashMap iteration leaves the registration order unspecified.
	 */
	public static void  registrarSolucionadoresFormulas(SolucionadorRepository repositorio,Contexto contexto) {
		
		for (Map.Entry<String,Class> entry1 : solvers.entrySet()) {
			
			try {
			Constructor<Solucionador> c = entry1.getValue().getConstructor(Contexto.class);
			
			Solucionador obj = c.newInstance(contexto);
			repositorio.registrarSolucionador(entry1.getKey(), obj);
			
			}
			catch (Exception ex) {
				System.out.println(entry1.getKey()+","+entry1.getValue()+" no pudo ser instanciada " + ex.getMessage());
			}
		}
	}
	
	public static void main(String[] args) {
		
		System.out.println(solvers);
	}
	
	
}
