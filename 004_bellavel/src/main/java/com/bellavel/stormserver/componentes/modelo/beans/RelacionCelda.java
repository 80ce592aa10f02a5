package com.bellavel.stormserver.componentes.modelo.beans;

/**
 * Relacion de Celda con Columna de Tabla Destino
 * 
 */
@SuppressWarnings( "serial" )
public class RelacionCelda
{
	/**
	 * Formato al cual Pertenece la Celda
	 */
	private int formato;
	
	/**
	 * Bloque donde se Encuentra la celda
	 */
	private int bloque;
	
	/**
	 * Fila donde se Encuentra la Celda
	 */
	private int fila;
	
	/**
	 * Columna donde se Encuentra la Celda
	 */
	private int columna;
	
	/**
	 * Denota si la Celda es Parte de la Llave Primaria o no
	 */
	private boolean llave;
	
	/**
	 * Columna a donde se Procesa la Informacion de la Celda
	 */
	private String columnaDestino;


	/**
	 * Holds the codigo of the owning format, copied as an int, not a reference to the format
	 * object.
	 */
	public int getFormato() {
		return formato;
	}

	public void setFormato(int formato) {
		this.formato = formato;
	}

	/**
	 * bloque, fila and columna together locate the cell. No range is checked here.
	 */
	public int getBloque() {
		return bloque;
	}

	public void setBloque(int bloque) {
		this.bloque = bloque;
	}

	public int getFila() {
		return fila;
	}

	public void setFila(int fila) {
		this.fila = fila;
	}

	public int getColumna() {
		return columna;
	}

	public void setColumna(int columna) {
		this.columna = columna;
	}

	/**
	 * True only when the llave attribute in the XML was exactly "si".
	 */
	public boolean isLlave() {
		return llave;
	}

	public void setLlave(boolean llave) {
		this.llave = llave;
	}

	public String getColumnaDestino() {
		return columnaDestino;
	}

	public void setColumnaDestino(String columnaDestino) {
		this.columnaDestino = columnaDestino;
	}

	@Override
	public String toString()
	{
		// Prints every field on its own line using the platform separator.
		String info = "{RELACION CELDA}" + System.getProperty("line.separator") +
				      "Formato : " + getFormato() + System.getProperty("line.separator") +
				      "Bloque : " + getBloque() + System.getProperty("line.separator") +
				      "Fila : " + getFila() + System.getProperty("line.separator") +
				      "Columna : " + getColumna() + System.getProperty("line.separator") +
				      "Es Llave ? : " + isLlave() + System.getProperty("line.separator") +
				      "Columna Destino : " + getColumnaDestino() + System.getProperty("line.separator");
		return info;
	}
	
	
}
