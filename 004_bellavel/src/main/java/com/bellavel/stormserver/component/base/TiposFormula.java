/*
 * Integer codes 1 to 5 for the formula types, with a display name for each.
 */
package com.bellavel.stormserver.component.base;

public class TiposFormula {
	public static final int FORMULA_TIPO_INDICADOR = 1;
	public static final int FORMULA_TIPO_VALIDACION = 2;
	public static final int FORMULA_TIPO_ASIGNACION = 3;
	public static final int FORMULA_TIPO_ALERTA = 4;
	public static final int FORMULA_TIPO_ASIGNADB = 5;

	private static final String[] nombresFormulas = new String[5];

	static {
		nombresFormulas[0] = "INDICADOR";
		nombresFormulas[1] = "VALIDACION";
		nombresFormulas[2] = "ASIGNACION";
		nombresFormulas[3] = "ALERTAS";
		nombresFormulas[4] = "ASIGNACION DB";
	}

	/**
	 * The name is looked up at index code minus 1, so 4 gives "ALERTAS". Any code outside 1 to 5
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String getNombreTipoFormula(int formulaTipo) {
		return nombresFormulas[formulaTipo - 1];
	}
}
