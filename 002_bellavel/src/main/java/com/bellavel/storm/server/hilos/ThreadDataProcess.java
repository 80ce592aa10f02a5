package com.bellavel.storm.server.hilos;

/**
 * 
 * Clase que contiene los Datos de Control de Hilos
 * 
 *
 */
public class ThreadDataProcess {

	/**
	 * Maximo numero de Hilos a Procesar
	 */
	private int maxHilos = 0;
	
	/**
	 * Cantidad de fila a Procesar por cada hilo
	 */
	private int maxFilas = 0;
	
	/**
	 * Cantidad de Filas total del procesamiento
	 */
	private int filas = 0;
	
	/**
	 * Fila Actual del Procesamiento
	 */
	private int filaActual = 0;

	public int getMaxHilos() {
		return maxHilos;
	}

	public void setMaxHilos(int maxHilos) {
		this.maxHilos = maxHilos;
	}

	public int getMaxFilas() {
		return maxFilas;
	}

	public void setMaxFilas(int maxFilas) {
		this.maxFilas = maxFilas;
	}

	public int getFilas() {
		return filas;
	}

	public void setFilas(int filas) {
		this.filas = filas;
	}

	/**
	 * The last row already handed to a section. Running sections read and advance it only while
	 * locked on this object.
	 */
	public int getFilaActual() {
		return filaActual;
	}

	public void setFilaActual(int filaActual) {
		this.filaActual = filaActual;
	}
	
	
}
