package com.bellavel.utils;

import com.bellavel.stormserver.component.base.Contexto;

import java.util.HashMap;

/**
 * Layout of the workbook that MatrizExcel.write exports: one sheet per form named
 * sheetName + "_" + form code, with the blocks of keyInfo (form code -> list of block codes), the
 * columns of aplicaFormatos ("form_block" -> MatrizDispersa) and the cells of the context's
 * reg4Recibi.
 */
public class DefinicionExcel {

	private HashMap aplicaFormatos;
	private String sheetName;
	private HashMap keyInfo;
	private Contexto contexto;

	public DefinicionExcel() {
	}

	public HashMap getAplicaFormatos() {
		return aplicaFormatos;
	}

	public void setAplicaFormatos(HashMap aplicaFormatos) {
		this.aplicaFormatos = aplicaFormatos;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public HashMap getKeyInfo() {
		return keyInfo;
	}

	public void setKeyInfo(HashMap keyInfo) {
		this.keyInfo = keyInfo;
	}

	public Contexto getContexto() {
		return contexto;
	}

	public void setContexto(Contexto contexto) {
		this.contexto = contexto;
	}

}
