package com.bellavel.storm.parser.stormlang.arbol;

/**
 * Numero de decimales de las operaciones de las formulas (bean cifrasPrecision del servidor).
 */
public class ContextoPrecision {

	private static int scale = 10;

	public static void setScale(int escala) {
		scale = escala;
	}

	public static int getScale() {
		return scale;
	}
}
