/*
 * Keeps one static map from solver key to loaded class. The map is filled when the class
 * initializes from the "solucionadores" resource bundle, and agregarSolucionador can add more
 * entries. registrarSolucionadoresFormulas then creates one instance per entry and registers it in
 * the repository under the same key. A class that cannot be loaded or instantiated is reported on
 * standard output and skipped, so only the successful entries reach the map or the repository.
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

	private static HashMap<String, Class> solvers = new HashMap<String, Class>();

	static {		
		try {
			// The empty locale asks for the base bundle rather than a language-specific one. Each
			// key in it maps to a fully qualified class name.
			ResourceBundle bundle = ResourceBundle.getBundle("solucionadores", new Locale(""));
			Enumeration keys = bundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement().toString();
				String className = bundle.getString(key);
				try {
					// A failure for one key is caught here, so the remaining keys still load.
					solvers.put(key, Class.forName(className));
				} 
				catch (Exception exc) {
					System.out.println(key + "," + className + " no pudo ser cargada");
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Returns the live map itself, so changes made by a caller affect later calls to
	 * registrarSolucionadoresFormulas.
	 */
	public static HashMap<String, Class> getSolvers() {
		return solvers;
	}

	public static void agregarSolucionador(String key, String className) {
		try {
			solvers.put(key, Class.forName(className));
		} catch (Exception exc) {
			System.out.println(key + "," + className + " no pudo ser cargada");
		}
	}
	
	public static void registrarSolucionadoresFormulas(SolucionadorRepository repositorio, Contexto contexto) {
    	for (Map.Entry<String, Class> entry : solvers.entrySet()) {
    		try {
    			// Each class must expose a public constructor that takes exactly a Contexto.
    			// Otherwise getConstructor throws, and the entry is only logged.
    			Constructor<Solucionador> constructor = entry.getValue().getConstructor(Contexto.class);
        		Solucionador solver = constructor.newInstance(contexto);
        		repositorio.registrarSolucionador(entry.getKey(), solver);
    		}
    		catch(Exception ex) {
    			System.out.println(entry.getKey() + "," + entry.getValue() + " no pudo ser instanciada "+ex.getMessage());
    		}
		}
    }

	public static void main(String args[]) {
		System.out.println(solvers);
	}
}
