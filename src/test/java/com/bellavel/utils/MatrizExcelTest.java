package com.bellavel.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bellavel.stormserver.EjecutaComponentes;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.tipos.Tipo4;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MatrizExcelTest {

	@Test
	void leeTextoNumeroFechaYVacioDeUnXlsx(@TempDir Path dir) throws Exception {
		File archivo = dir.resolve("05_123456789_20240131.xlsx").toFile();
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(archivo)) {
			Sheet hoja = wb.createSheet("Balance_100");
			Row row = hoja.createRow(1);
			row.createCell(0).setCellValue("ABC");
			row.createCell(1).setCellValue(1500);
			Cell fecha = row.createCell(2);
			CellStyle estilo = wb.createCellStyle();
			estilo.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
			fecha.setCellStyle(estilo);
			fecha.setCellValue(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2024-01-31"));
			row.createCell(3);
			wb.write(out);
		}

		MatrizExcel me = new MatrizExcel(archivo.getAbsolutePath());
		me.setUseTipo4(false);
		assertEquals(1, me.getWb().getNumberOfSheets());
		assertEquals("Balance_100", me.getCurrentSheet().getSheetName());
		assertEquals("ABC", me.getCell(1, 0));
		assertEquals(Double.valueOf(1500), me.getCell(1, 1));
		assertEquals("2024-01-31", me.getCell(1, 2));
		assertTrue(me.getOriginalCell(1, 2) instanceof Date);
		assertNull(me.getCell(1, 3));
		assertNull(me.getCell(5, 0));
		assertFalse(me.setCurrentSheet(1));
	}

	@Test
	void ejecutaComponentesExportaLasCeldasReportadas() throws Exception {
		File xls = new File("xls");
		boolean creado = xls.mkdir();
		File salida = new File("xls/05_123456789_20240131.xls");
		try {
			Contexto contexto = new Contexto();
			contexto.setGenerateXls(true);
			contexto.setKey_logger("05_123456789_20240131_1");
			contexto.setCotiIn(5);
			contexto.setNit("123456789");
			Matriz datos = new Matriz();
			Tipo4 t4 = new Tipo4();
			t4.setValor_rep("1500");
			datos.setCell(3, 5, t4);
			HashMap reg4 = new HashMap();
			reg4.put("120_1", datos);
			contexto.setReg4Recibi(reg4);
			ArrayList bloques = new ArrayList();
			bloques.add("1");
			HashMap bloquesFormato = new HashMap();
			bloquesFormato.put("120", bloques);
			contexto.setBloquesFormato(bloquesFormato);
			contexto.setAplicaFormatos(new HashMap());

			new EjecutaComponentes().ejecutarComponentes(contexto);

			MatrizExcel me = new MatrizExcel(salida.getPath());
			assertEquals("Formato_120", me.getCurrentSheet().getSheetName());
			assertEquals(Double.valueOf(120), me.getOriginalCell(1, 2));
			assertEquals("[1]", me.getOriginalCell(7, 0));
			assertEquals(Double.valueOf(5), me.getOriginalCell(8, 2));
			assertEquals(Double.valueOf(3), me.getOriginalCell(10, 0));
			assertEquals("1500", me.getOriginalCell(10, 2));
		} finally {
			salida.delete();
			if (creado) {
				xls.delete();
			}
		}
	}
}
