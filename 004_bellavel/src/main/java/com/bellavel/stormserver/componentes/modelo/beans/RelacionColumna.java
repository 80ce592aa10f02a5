package com.bellavel.stormserver.componentes.modelo.beans;

/**
 * Relacion de Columna con Columna de Tabla Destino
 * 
 */
@SuppressWarnings( "serial" )
public class RelacionColumna
{
	/**
	 * Formato al cual Pertenece la Columna
	 */
	private int formato;

	
	/**
	 * Codigo de la Columna
	 */
	private int columna;
	
	/**
	 * Denota si la Columna es Parte de la Llave Primaria o no
	 */
	private boolean llave;
	
	/**
	 * Columna a donde se Procesa la Informacion de la Columna
	 */
	private String columnaDestino;


	public int getFormato() {
		return formato;
	}

	public void setFormato(int formato) {
		this.formato = formato;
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
		String info = "{RELACION COLUMNA}" + System.getProperty("line.separator") +
				      "Formato : " + getFormato() + System.getProperty("line.separator") +
				      "Columna : " + getColumna() + System.getProperty("line.separator") +
				      "Es Llave ? : " + isLlave() + System.getProperty("line.separator") +
				      "Columna Destino : " + getColumnaDestino() + System.getProperty("line.separator");
		return info;
	}
	
	/**
	 * Equality uses only the columna code and ignores formato and columnaDestino, so the same code
	 * in two formats compares equal. Null and objects of other types are never equal.
	 */
	@Override
	public boolean equals( Object obj )
	{
		if ( !( obj instanceof RelacionColumna ) )
			return false;
		RelacionColumna col = (RelacionColumna) obj;
		return this.getColumna() == col.getColumna();
	}	

	@Override
	public int hashCode()
	{
		return getColumna();
	}
}
