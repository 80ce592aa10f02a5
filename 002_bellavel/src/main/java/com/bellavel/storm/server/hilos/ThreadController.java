/*
 * Splits a total row count into consecutive blocks of maxFilas rows and runs them on a cached
 * thread pool, starting at most maxHilos blocks at first. The sections share one ThreadDataProcess
 * whose filaActual marks the last row handed out. Each finished section claims the next block
 * itself, and the last one shuts the pool down, which ends the wait here.
 */
package com.bellavel.storm.server.hilos;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * 
 * Control de Procesamiento de Hilos
 * 
 *
 */
public class ThreadController {

	private static Logger logger = Logger.getLogger(ThreadController.class.getName());
	
	private ThreadController(){}
	
	public static void process(ThreadAction logica, int maxHilos, int maxFilas, int filas) throws InterruptedException{

		ExecutorService es = Executors.newCachedThreadPool();
		
		ThreadDataProcess currentProcess = new ThreadDataProcess();
		currentProcess.setMaxHilos(maxHilos);
		currentProcess.setMaxFilas(maxFilas);
		currentProcess.setFilas(filas);
		
		List<ThreadProcessSection> threads = new ArrayList<ThreadProcessSection>();
		
		// Example: filas 25 and maxFilas 10 give sections 1..10, 11..20 and 21..25. On the third
		// pass the cursor reaches 30, is clamped to 25, and hilo is set to maxHilos so the loop
		// stops early.
		for(int hilo=1;hilo<=currentProcess.getMaxHilos();++hilo) {
			int filaHilo = currentProcess.getFilaActual();
			currentProcess.setFilaActual(currentProcess.getFilaActual()+currentProcess.getMaxFilas());
			if(currentProcess.getFilaActual()>currentProcess.getFilas()) {
				currentProcess.setFilaActual(currentProcess.getFilas());
				hilo = currentProcess.getMaxHilos();
			}
			threads.add(new ThreadProcessSection(filaHilo+1, currentProcess.getFilaActual(), es, currentProcess, logica));
		}
		
		// Sections are submitted only after every initial range is reserved, so no worker moves
		// the shared cursor while this loop is still moving it.
		for(ThreadProcessSection ps : threads) {
			es.execute(ps);
		}
		
		logger.info("Esperando respuesta del procesamiento");
		// Returns when the pool has shut down and drained, or after five hours.
		es.awaitTermination(5, TimeUnit.HOURS);
		
		logger.info("Fin del procesamiento");
	}
}
