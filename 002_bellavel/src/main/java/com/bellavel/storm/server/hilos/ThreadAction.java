package com.bellavel.storm.server.hilos;

/**
 * 
 * Clase que define los patrones de definicion de Interfaces
 *
 */
public interface ThreadAction {

	/**
	 * 
	 * Metodo que define el Procesamiento de las Filas de una sección
	 * 
	 * @param startRow Desde la Fila
	 * @param endRow hasta la Fila
	 */
	void processSection(int startRow, int endRow);
	
	
}
