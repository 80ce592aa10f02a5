package com.bellavel.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Sparse matrix of cells: rows = strcodren, columns = strcodcol.
 */
public interface MatrizDispersa extends Serializable {

	/**
	 * Returns the cell, or null if absent.
	 */
	public Object getCell(int fila, int columna);

	/**
	 * Sets the cell; a null value clears it. Returns false if the cell is rejected.
	 */
	public boolean setCell(int fila, int columna, Object valor);

	public void addCell(int fila, int columna, Object valor);

	/**
	 * Adds an empty row if absent.
	 */
	public void addRow(int fila);

	public Iterator<Integer> getRowsKeys();

	/**
	 * Row keys in ascending order.
	 */
	public ArrayList<Integer> getOrderRowsKeys();

	/**
	 * Column keys of the row, null if the row is absent.
	 */
	public Iterator<Integer> getColums(int fila);

	/**
	 * Column keys of the row in ascending order, empty if the row is absent.
	 */
	public ArrayList<Integer> getOrderColumnsKeys(int fila);

	/**
	 * Column -> cell map of the row, null if the row is absent.
	 */
	public Map getColumsMap(int fila);

	/**
	 * Row -> (column -> cell) map.
	 */
	public Map getRowsMap();

	public int getCountRows();

	/**
	 * The matrix that holds the cells.
	 */
	public MatrizDispersa getBase();

	public void clear();

}
