package com.bellavel.stormserver.componentes.modelo.beans;

/**
 * Representacion de Codigos de Columna Local y Remota para una llave Foranea
 * 
 */
@SuppressWarnings( "serial" )
public class LlaveForanea
{    
	/**
	 * Columna Local de la Llave Foranea
	 */
	private int columna;
	
	/**
	 * Columna Remota Vinculada con la Columna Local
	 */
	private int columnaRef;


	/**
	 * Both values are column codes read with Integer.parseInt from the columna and columnaRef
	 * attributes, and no range is checked.
	 */
	public int getColumna() {
		return columna;
	}

	public void setColumna(int columna) {
		this.columna = columna;
	}

	public int getColumnaRef() {
		return columnaRef;
	}

	public void setColumnaRef(int columnaRef) {
		this.columnaRef = columnaRef;
	}

}
