package com.bellavel.stormserver.componentes.midfacade;

/**
 * Key of a transaction. Most queries match on nit, tipoInforme, fechaCorte and fechaRecepcion, and
 * some also match on secuencia.
 */
public class CodigoTxsPK 
{
	private String nit;
	private String tipoInforme;
	private String fechaCorte;
	private String fechaRecepcion;
	private String horaRecepcion;
	private String secuencia;

	/**
	 * @return the nit
	 */
	public String getNit() {
		return nit;
	}

	/**
	 * @param nit the nit to set
	 */
	public void setNit(String nit) {
		this.nit = nit;
	}

	/**
	 * @return the tipoInforme
	 */
	public String getTipoInforme() {
		return tipoInforme;
	}

	/**
	 * @param tipoInforme the tipoInforme to set
	 */
	public void setTipoInforme(String tipoInforme) {
		this.tipoInforme = tipoInforme;
	}

	/**
	 * @return the fechaCorte
	 */
	public String getFechaCorte() {
		return fechaCorte;
	}

	/**
	 * @param fechaCorte the fechaCorte to set
	 */
	public void setFechaCorte(String fechaCorte) {
		this.fechaCorte = fechaCorte;
	}

	/**
	 * @return the fechaRecepcion
	 */
	public String getFechaRecepcion() {
		return fechaRecepcion;
	}

	/**
	 * @param fechaRecepcion the fechaRecepcion to set
	 */
	public void setFechaRecepcion(String fechaRecepcion) {
		this.fechaRecepcion = fechaRecepcion;
	}

	/**
	 * @return the horaRecepcion
	 */
	public String getHoraRecepcion() {
		return horaRecepcion;
	}

	/**
	 * @param horaRecepcion the horaRecepcion to set
	 */
	public void setHoraRecepcion(String horaRecepcion) {
		this.horaRecepcion = horaRecepcion;
	}
	
	/**
	 * Used in error messages. secuencia is left out, and null fields print as "null".
	 */
	public String toString() {
		return nit + "-" + tipoInforme + "-" + fechaCorte + "-" + fechaRecepcion + "-" + horaRecepcion;
	}

	public String getSecuencia() {
		return secuencia;
	}

	public void setSecuencia(String secuencia) {
		this.secuencia = secuencia;
	}
	
}
