package com.bellavel.storm.parser.funciones;

import java.util.ArrayList;

/**
 * Variable o llamada de una formula. En una variable los parametros son los objetos de su
 * definicion (VR, IFBR, C...); en una llamada son el arreglo con el texto de los argumentos
 * (null si no tiene) y el SolucionadorRepository. esNull indica que un dato faltante vale 0.
 */
public class FuncionGenerica extends Funcion {

	private static final long serialVersionUID = 1L;

	private ArrayList listaParams = new ArrayList();

	private String nomVar;

	private boolean esNull = false;

	public FuncionGenerica(String tipo) {
		super(tipo);
	}

	public ArrayList getListaParams() {
		return listaParams;
	}

	public void setListaParams(ArrayList listaParams) {
		this.listaParams = listaParams;
	}

	public String getNomVar() {
		return nomVar;
	}

	public void setNomVar(String nomVar) {
		this.nomVar = nomVar;
	}

	public boolean esNull() {
		return esNull;
	}

	public void setEsNull(boolean esNull) {
		this.esNull = esNull;
	}
}
