package com.bellavel.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * In-memory sparse matrix.
 */
public class Matriz implements MatrizDispersa {

	private static final long serialVersionUID = 1L;

	private TreeMap<Integer, TreeMap<Integer, Object>> filas = new TreeMap<Integer, TreeMap<Integer, Object>>();

	public Matriz() {
	}

	public Object getCell(int fila, int columna) {
		TreeMap<Integer, Object> columnas = filas.get(fila);
		if (columnas == null) {
			return null;
		}
		return columnas.get(columna);
	}

	public boolean setCell(int fila, int columna, Object valor) {
		if (valor == null) {
			TreeMap<Integer, Object> columnas = filas.get(fila);
			if (columnas != null) {
				columnas.remove(columna);
			}
			return true;
		}
		addRow(fila);
		filas.get(fila).put(columna, valor);
		return true;
	}

	public void addCell(int fila, int columna, Object valor) {
		setCell(fila, columna, valor);
	}

	public void addRow(int fila) {
		if (!filas.containsKey(fila)) {
			filas.put(fila, new TreeMap<Integer, Object>());
		}
	}

	public Iterator<Integer> getRowsKeys() {
		return filas.keySet().iterator();
	}

	public ArrayList<Integer> getOrderRowsKeys() {
		return new ArrayList<Integer>(filas.keySet());
	}

	public Iterator<Integer> getColums(int fila) {
		TreeMap<Integer, Object> columnas = filas.get(fila);
		if (columnas == null) {
			return null;
		}
		return columnas.keySet().iterator();
	}

	public ArrayList<Integer> getOrderColumnsKeys(int fila) {
		TreeMap<Integer, Object> columnas = filas.get(fila);
		if (columnas == null) {
			return new ArrayList<Integer>();
		}
		return new ArrayList<Integer>(columnas.keySet());
	}

	public Map getColumsMap(int fila) {
		return filas.get(fila);
	}

	public Map getRowsMap() {
		return filas;
	}

	public int getCountRows() {
		return filas.size();
	}

	public MatrizDispersa getBase() {
		return this;
	}

	public void clear() {
		filas.clear();
	}

}
