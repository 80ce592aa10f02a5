package com.bellavel.stormserver.componentes.modelo.beans;

import java.util.ArrayList;

/**
 * Representacion de un Formato Fijo por Celdas
 * 
 */
@SuppressWarnings( "serial" )
public class FormatoFijo implements Formato
{
	/***
	 * Nombre del Formato
	 */
	private String nombre;
	
	/***
	 * Codigo del Formato
	 */
	private int codigo;
	
	/***
	 * Nombre de la Tabla Destino de los Valores Procesados
	 */
	private String tablaDestino;
	
	/***
	 * Columna que Funciona como llave Primaria en la Tabla Destino
	 */
	private String pkTabla;
	
	/***
	 * LLaves Foraneas con Informes Relacionados
	 */
	private ArrayList<LlaveForanea> foraneas;
	
	/***
	 * Relaciones de las Celdas con Columnas de la Tabla Destino
	 */
	private ArrayList<RelacionCelda> celdaRel;

	
	/**
	 * Both lists start empty so the loader can add through the getters without null checks.
	 */
	public FormatoFijo()
	{
		foraneas = new ArrayList<LlaveForanea>();
		celdaRel = new ArrayList<RelacionCelda>();
	}
	
	
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}


	public String getTablaDestino() {
		return tablaDestino;
	}


	public void setTablaDestino(String tablaDestino) {
		this.tablaDestino = tablaDestino;
	}


	public String getPkTabla() {
		return pkTabla;
	}


	public void setPkTabla(String pkTabla) {
		this.pkTabla = pkTabla;
	}


	public ArrayList<LlaveForanea> getForaneas() {
		return foraneas;
	}


	/**
	 * Stores the given list itself rather than a copy, so later changes by the caller show here.
	 */
	public void setForaneas(ArrayList<LlaveForanea> foraneas) {
		this.foraneas = foraneas;
	}


	/**
	 * Returns the live list. ModelManager adds cell relations through it.
	 */
	public ArrayList<RelacionCelda> getCeldaRel() {
		return celdaRel;
	}


	public void setCeldaRel(ArrayList<RelacionCelda> celdaRel) {
		this.celdaRel = celdaRel;
	}


	@Override
	public String toString()
	{
		// Line breaks use the platform separator. codigo and foraneas are not printed.
		String info = "<FORMATO FIJO>" + System.getProperty("line.separator") +
				      "Nombre : " + getNombre() + System.getProperty("line.separator") +
				      "Primaria en Tabla : " + getPkTabla() + System.getProperty("line.separator") +
				      "Tabla Destino : " + getTablaDestino() + System.getProperty("line.separator") +
				      "Relaciones Celda : " + System.getProperty("line.separator") + getCeldaRel() + System.getProperty("line.separator");
		return info;
	}


	@Override
	public boolean esVariable() 
	{
		return false;
	}
	
}
