/*
 * Holds one column condition built by QueryBuilder.agregarComparacion: the column number as text,
 * the operator, the value (already quoted for text cells) and the stored field it compares, either
 * strvalrep or strtexrep.
 */
package com.bellavel.validacion.formulas.busqueda;

public class Comparacion {
	protected String columna;
	protected String operacion;
	protected String valorComp;
	protected String colDato;
	public String getColumna() {
		return columna;
	}
	public void setColumna(String columna) {
		this.columna = columna;
	}
	public String getOperacion() {
		return operacion;
	}
	public void setOperacion(String operacion) {
		this.operacion = operacion;
	}
	public String getValorComp() {
		return valorComp;
	}
	public void setValorComp(String valorComp) {
		this.valorComp = valorComp;
	}
	public String getColDato() {
		return colDato;
	}
	public void setColDato(String colDato) {
		this.colDato = colDato;
	}
	
	
	
}
