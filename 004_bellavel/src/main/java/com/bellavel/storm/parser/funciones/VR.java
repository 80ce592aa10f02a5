package com.bellavel.storm.parser.funciones;

import java.io.Serializable;

/**
 * Referencia a una celda: formulario (formato), bloque, renglon y columna, con los datos del
 * informe. La matriz de la celda es la de la llave formulario + "_" + bloque.
 */
public class VR implements Serializable {

	private static final long serialVersionUID = 1L;

	private String moneda;
	private String tipoInformacion;
	private String tipoInforme;
	private String tipoFtoPuc;
	private String formulario;
	private String bloque;
	private String columna;
	private String renglon;
	private String n;
	private String periodicidad;

	public VR() {
	}

	public String getBloque() {
		return bloque;
	}

	public void setBloque(String bloque) {
		this.bloque = bloque;
	}

	public String getColumna() {
		return columna;
	}

	public void setColumna(String columna) {
		this.columna = columna;
	}

	public String getFormulario() {
		return formulario;
	}

	public void setFormulario(String formulario) {
		this.formulario = formulario;
	}

	public String getRenglon() {
		return renglon;
	}

	public void setRenglon(String renglon) {
		this.renglon = renglon;
	}

	public String getTipoInforme() {
		return tipoInforme;
	}

	public void setTipoInforme(String tipoInforme) {
		this.tipoInforme = tipoInforme;
	}

	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}

	public void setTipoInformacion(String tipoInformacion) {
		this.tipoInformacion = tipoInformacion;
	}

	public void setTipoFtoPuc(String tipoFtoPuc) {
		this.tipoFtoPuc = tipoFtoPuc;
	}

	public void setN(String n) {
		this.n = n;
	}

	public void setPeriodicidad(String periodicidad) {
		this.periodicidad = periodicidad;
	}
}
