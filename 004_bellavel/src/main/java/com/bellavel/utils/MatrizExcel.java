package com.bellavel.utils;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.tipos.Tipo4;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads the cells of a workbook (.xls or .xlsx) sheet by sheet, and exports the reported cells
 * of a context (DefinicionExcel) to a new .xls workbook.
 */
public class MatrizExcel {

	private Workbook wb;
	private Sheet currentSheet;
	/**
	 * When true getCell returns each value inside a Tipo4 whose valor_rep is the raw value's text.
	 */
	private boolean useTipo4 = true;
	private DefinicionExcel definicion;

	/**
	 * Empty .xls workbook, to be filled by write from a DefinicionExcel.
	 */
	public MatrizExcel() {
		wb = new HSSFWorkbook();
	}

	/**
	 * Opens the workbook at the path and selects its first sheet.
	 */
	public MatrizExcel(String archivo) throws Exception {
		FileInputStream entrada = new FileInputStream(archivo);
		try {
			wb = WorkbookFactory.create(entrada);
		} finally {
			entrada.close();
		}
		setCurrentSheet(0);
	}

	public void setUseTipo4(boolean useTipo4) {
		this.useTipo4 = useTipo4;
	}

	public Workbook getWb() {
		return wb;
	}

	/**
	 * Selects the sheet; false if the workbook has no sheet with that index.
	 */
	public boolean setCurrentSheet(int hoja) {
		if (hoja < 0 || hoja >= wb.getNumberOfSheets()) {
			return false;
		}
		currentSheet = wb.getSheetAt(hoja);
		return true;
	}

	public Sheet getCurrentSheet() {
		return currentSheet;
	}

	public void setDefinicion(DefinicionExcel definicion) {
		this.definicion = definicion;
	}

	/**
	 * Value of the cell of the current sheet: String for text and dates (yyyy-MM-dd), Double for
	 * numbers, Boolean, or null for a missing, blank or error cell. With useTipo4 the raw value
	 * (see getOriginalCell) comes inside a Tipo4.
	 */
	public Object getCell(int fila, int columna) {
		Cell celda = getCelda(fila, columna);
		if (celda == null) {
			return null;
		}
		if (useTipo4) {
			Object valor = getValor(celda);
			if (valor == null) {
				return null;
			}
			Tipo4 t4 = new Tipo4();
			t4.setValor_rep(valor instanceof java.util.Date ? "" + celda.getNumericCellValue() : valor.toString());
			return t4;
		}
		Object valor = getValor(celda);
		if (valor instanceof java.util.Date) {
			return new SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) valor);
		}
		return valor;
	}

	/**
	 * Date of a numeric cell of the current sheet, or null.
	 */
	public Object getDateCell(int fila, int columna) {
		Cell celda = getCelda(fila, columna);
		if (celda == null || tipo(celda) != CellType.NUMERIC) {
			return null;
		}
		return celda.getDateCellValue();
	}

	/**
	 * Value of the cell of the current sheet as stored: String, Double, Date (date-formatted
	 * numbers), Boolean, or null for a missing, blank or error cell. Formula cells give their
	 * last computed value.
	 */
	public Object getOriginalCell(int fila, int columna) {
		Cell celda = getCelda(fila, columna);
		if (celda == null) {
			return null;
		}
		return getValor(celda);
	}

	/**
	 * Writes the workbook, first adding the sheets of the DefinicionExcel if one was given.
	 */
	public void write(OutputStream salida) throws IOException {
		if (definicion != null) {
			exportar();
		}
		wb.write(salida);
	}

	private Cell getCelda(int fila, int columna) {
		if (currentSheet == null) {
			return null;
		}
		Row row = currentSheet.getRow(fila);
		if (row == null) {
			return null;
		}
		return row.getCell(columna);
	}

	private CellType tipo(Cell celda) {
		CellType tipo = celda.getCellType();
		if (tipo == CellType.FORMULA) {
			tipo = celda.getCachedFormulaResultType();
		}
		return tipo;
	}

	private Object getValor(Cell celda) {
		switch (tipo(celda)) {
		case STRING:
			return celda.getStringCellValue();
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(celda)) {
				return celda.getDateCellValue();
			}
			return Double.valueOf(celda.getNumericCellValue());
		case BOOLEAN:
			return Boolean.valueOf(celda.getBooleanCellValue());
		default:
			return null;
		}
	}

	/**
	 * One sheet per form (sheetName + "_" + form): report type at row 0, form at row 1 and entity
	 * at row 3 (column 2); from row 7 each block as ValidarAExcel reads it: "[block]" in column
	 * 0, the column codes on the next row from column 2, one free row, then one row per matrix
	 * row (row code in column 0, cells from column 2), and an empty row before the next block.
	 */
	private void exportar() {
		Contexto contexto = definicion.getContexto();
		HashMap reg4 = contexto.getReg4Recibi();
		HashMap aplicaFormatos = definicion.getAplicaFormatos();
		TreeMap<String, List> bloquesFormato = new TreeMap<String, List>();
		if (definicion.getKeyInfo() != null) {
			for (Object llave : definicion.getKeyInfo().keySet()) {
				bloquesFormato.put(llave.toString(), (List) definicion.getKeyInfo().get(llave));
			}
		} else {
			for (Object llave : reg4.keySet()) {
				String[] partes = llave.toString().split("_");
				if (!bloquesFormato.containsKey(partes[0])) {
					bloquesFormato.put(partes[0], new ArrayList());
				}
				bloquesFormato.get(partes[0]).add(partes[1]);
			}
		}
		for (Map.Entry<String, List> entrada : bloquesFormato.entrySet()) {
			String formato = entrada.getKey();
			Sheet hoja = wb.createSheet(definicion.getSheetName() + "_" + formato);
			escribir(hoja, 0, 0, "Informe");
			escribir(hoja, 0, 2, Double.valueOf(contexto.getCotiIn()));
			escribir(hoja, 1, 0, "Formulario");
			escribir(hoja, 1, 2, numero(formato));
			escribir(hoja, 3, 0, "Entidad");
			escribir(hoja, 3, 2, contexto.getNit());
			int fila = 7;
			for (Object bloque : entrada.getValue()) {
				String llave = formato + "_" + bloque;
				MatrizDispersa datos = (MatrizDispersa) reg4.get(llave);
				MatrizDispersa aplica = aplicaFormatos == null ? null : (MatrizDispersa) aplicaFormatos.get(llave);
				TreeSet<Integer> columnas = new TreeSet<Integer>();
				agregarColumnas(columnas, aplica);
				agregarColumnas(columnas, datos);
				escribir(hoja, fila, 0, "[" + bloque + "]");
				int col = 2;
				for (Integer columna : columnas) {
					escribir(hoja, fila + 1, col++, Double.valueOf(columna));
				}
				fila = fila + 3;
				if (datos != null) {
					for (Integer renglon : datos.getOrderRowsKeys()) {
						escribir(hoja, fila, 0, Double.valueOf(renglon));
						col = 2;
						for (Integer columna : columnas) {
							escribir(hoja, fila, col++, datos.getCell(renglon, columna));
						}
						fila++;
					}
				}
				fila++;
			}
		}
	}

	private void agregarColumnas(TreeSet<Integer> columnas, MatrizDispersa matriz) {
		if (matriz == null) {
			return;
		}
		Iterator<Integer> filas = matriz.getRowsKeys();
		while (filas.hasNext()) {
			columnas.addAll(matriz.getOrderColumnsKeys(filas.next()));
		}
	}

	private Object numero(String texto) {
		try {
			return Double.valueOf(texto);
		} catch (NumberFormatException nfe) {
			return texto;
		}
	}

	private void escribir(Sheet hoja, int fila, int columna, Object valor) {
		if (valor == null || valor.toString() == null) {
			return;
		}
		Row row = hoja.getRow(fila);
		if (row == null) {
			row = hoja.createRow(fila);
		}
		Cell celda = row.createCell(columna);
		if (valor instanceof Number) {
			celda.setCellValue(((Number) valor).doubleValue());
		} else {
			celda.setCellValue(valor.toString());
		}
	}

}
