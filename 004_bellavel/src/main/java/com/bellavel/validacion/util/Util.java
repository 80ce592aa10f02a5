/*
 * Static helpers for strings that hold numbers: stripping and padding zeros, checking whether a
 * string parses as a number, and converting one to an Integer.
 */
package com.bellavel.validacion.util;

import java.util.HashMap;
import java.util.Map;

public class Util {

	public static Map mapError = new HashMap();

	public static void setCodError() {

	}

	// elimina los ceros de la izquierda
	public static String eliminarCerosIzquierda(String cad) {

		int i = 0;
		String num = "";
		// Stops at the first non-zero character, so "00120" gives "120" and "000" gives "".
		for (i = 0; i < cad.length(); i++) {
			if (cad.charAt(i) != '0')
				break;
		}
		num = cad.substring(i, cad.length());
		return num;

	}

	public static boolean esNumerico(String cadena) {

		try {
			// Accepts whatever Double.parseDouble accepts, such as "1e3" or "NaN"; null or
			// unparsable input returns false.
			Double.parseDouble(cadena);
			return true;
		} catch (Exception nfe) {
			return false;
		}

	}

	/**
	 * @param lado
	 *            1 izquierda 2 derecha
	 */

	public static String rellenarCeros(String valor, int lon, int lado) {

		String num = "";

		// The difference is absolute, so a value longer than lon is still padded: ("12345", 3, 1)
		// gives "0012345".
		int dif = Math.abs(lon - valor.length());

		// Any lado other than 1 or 2 returns "".
		switch (lado) {

		case 1:

			for (int i = 0; i < dif; i++) {

				num += "0";

			}

			num += valor;

			break;

		case 2:

			num += valor;

			for (int i = 0; i < dif; i++) {

				num += "0";

			}

			break;

		}

		return num;

	}

	public static Integer devolverNumero(String cadena) {

		try {

			// Returns null rather than throwing for null, decimal or out-of-range input.
			Integer val = new Integer(cadena);

			return val;

		} catch (Exception nfe) {

			return null;

		}

	}

}
