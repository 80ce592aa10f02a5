/*
 * Runs one block of rows through a ThreadAction on a pool thread. Then, holding the lock of the
 * shared ThreadDataProcess, it either reserves the next block and submits a new section to the
 * same executor, or shuts the executor down. Each finishing section submits at most one successor,
 * so the number of live sections never grows beyond those started first.
 */
package com.bellavel.storm.server.hilos;

import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

/**
 * 
 * Implementación de Hilos
 * 
 *
 */
public class ThreadProcessSection implements Runnable{

	private static Logger logger = Logger.getLogger(ThreadProcessSection.class.getName());
	
	private int startRow = 0;
	private int endRow = 0;
	
	private ExecutorService es;
	private ThreadDataProcess currentProcess;
	
	private ThreadAction sectionProcess;
	
	public ThreadProcessSection(int aStartRow,int aEndRow, ExecutorService aEs, ThreadDataProcess aCurrentProcess, ThreadAction aSectionProcess) {
		this.startRow = aStartRow;
		this.endRow = aEndRow;
		this.es = aEs;
		this.currentProcess = aCurrentProcess;
		this.sectionProcess = aSectionProcess;
	}
	
	@Override
	public void run() {

		Thread.currentThread().setName("Process_ROWS->"+startRow+":"+endRow);
		logger.info("Procesando Filas "+startRow+":"+endRow);
		
		this.sectionProcess.processSection(startRow, endRow);
		
		try {
			// Ten-second pause after every block; an interrupt is only logged, and the claim below
			// still runs.
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			logger.severe(e.getMessage());
		}
		
		logger.info("Termina Proceso Filas "+startRow+":"+endRow );
		
		// Toma el siguiente bloque de filas pendiente o termina el executor
		synchronized (currentProcess) {
			// Once filaActual reaches filas it never drops again, so every later section also
			// takes the shutdown branch; shutdown lets sections already running finish.
			if(currentProcess.getFilaActual()<currentProcess.getFilas()) {
				int filaHilo = currentProcess.getFilaActual();
				currentProcess.setFilaActual(currentProcess.getFilaActual()+currentProcess.getMaxFilas());
				if(currentProcess.getFilaActual()>currentProcess.getFilas()) {
					currentProcess.setFilaActual(currentProcess.getFilas());
				}
				es.execute(new ThreadProcessSection(filaHilo+1, currentProcess.getFilaActual(), es, currentProcess, sectionProcess));
			}else {
				es.shutdown();
			}
		}
		logger.info("Fin bloque Sincronizado Filas "+startRow+":"+endRow );
	}

	
}
