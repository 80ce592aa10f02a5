package com.bellavel.storm.parser.stormlang.arbol;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.stormlang.STORMLang;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Operacion aritmetica, de comparacion o logica. Los numeros se operan en BigDecimal con la
 * escala de ContextoPrecision y el resultado se entrega como Double; una division por cero da
 * Infinity o NaN. Un operando nulo da nulo en la aritmetica y falso en las comparaciones de
 * orden; "+" con un texto no numerico concatena. Las fechas se comparan como fechas.
 */
public class NodoOperador extends NodoSTORM {

	private String operador;

	/**
	 * der es null en los operadores de un operando: "!" y "NEG" (menos unario).
	 */
	public NodoOperador(String operador, NodoSTORM izq, NodoSTORM der) {
		this.operador = operador;
		hijos.add(izq);
		if (der != null) {
			hijos.add(der);
		}
	}

	@Override
	public Object solucionar(STORMLang parser) throws STORMParserException {
		if (operador.equals("&&")) {
			if (!esVerdadero(hijos.get(0).solucionar(parser))) {
				return Boolean.FALSE;
			}
			return Boolean.valueOf(esVerdadero(hijos.get(1).solucionar(parser)));
		}
		if (operador.equals("||")) {
			if (esVerdadero(hijos.get(0).solucionar(parser))) {
				return Boolean.TRUE;
			}
			return Boolean.valueOf(esVerdadero(hijos.get(1).solucionar(parser)));
		}
		if (operador.equals("!")) {
			return Boolean.valueOf(!esVerdadero(hijos.get(0).solucionar(parser)));
		}
		if (operador.equals("NEG")) {
			return aritmetica("-", Double.valueOf(0d), hijos.get(0).solucionar(parser));
		}
		Object a = hijos.get(0).solucionar(parser);
		Object b = hijos.get(1).solucionar(parser);
		if (operador.equals("+") || operador.equals("-") || operador.equals("*") || operador.equals("/")) {
			return aritmetica(operador, a, b);
		}
		return comparar(operador, a, b);
	}

	public static boolean esVerdadero(Object valor) {
		if (valor == null) {
			return false;
		}
		if (valor instanceof Boolean) {
			return ((Boolean) valor).booleanValue();
		}
		if (valor instanceof Number) {
			double d = ((Number) valor).doubleValue();
			return d != 0 && !Double.isNaN(d);
		}
		if (valor instanceof String) {
			return ((String) valor).length() > 0;
		}
		return true;
	}

	private static BigDecimal aDecimal(Object valor) {
		if (valor instanceof BigDecimal) {
			return (BigDecimal) valor;
		}
		try {
			if (valor instanceof Number) {
				double d = ((Number) valor).doubleValue();
				if (Double.isNaN(d) || Double.isInfinite(d)) {
					return null;
				}
				return new BigDecimal(valor.toString());
			}
			if (valor instanceof String) {
				return new BigDecimal(((String) valor).trim());
			}
		} catch (NumberFormatException e) {
		}
		return null;
	}

	private static double aDouble(Object valor) {
		if (valor instanceof Number) {
			return ((Number) valor).doubleValue();
		}
		BigDecimal d = aDecimal(valor);
		return (d == null) ? Double.NaN : d.doubleValue();
	}

	private static Object aritmetica(String op, Object a, Object b) {
		if (a == null || b == null) {
			return null;
		}
		BigDecimal x = aDecimal(a);
		BigDecimal y = aDecimal(b);
		if (op.equals("+") && (x == null || y == null) && (a instanceof String || b instanceof String)) {
			return a.toString() + b.toString();
		}
		if (x == null || y == null || (op.equals("/") && y.signum() == 0)) {
			double da = aDouble(a);
			double db = aDouble(b);
			double r;
			if (op.equals("+")) {
				r = da + db;
			} else if (op.equals("-")) {
				r = da - db;
			} else if (op.equals("*")) {
				r = da * db;
			} else {
				r = da / db;
			}
			return Double.valueOf(r);
		}
		int escala = ContextoPrecision.getScale();
		BigDecimal r;
		if (op.equals("+")) {
			r = x.add(y);
		} else if (op.equals("-")) {
			r = x.subtract(y);
		} else if (op.equals("*")) {
			r = x.multiply(y);
		} else {
			r = x.divide(y, escala, RoundingMode.HALF_UP);
		}
		return Double.valueOf(r.setScale(escala, RoundingMode.HALF_UP).doubleValue());
	}

	private static Boolean comparar(String op, Object a, Object b) {
		if (op.equals("==") || op.equals("!=")) {
			boolean iguales;
			if (a == null || b == null) {
				iguales = (a == b);
			} else {
				Integer c = comparacion(a, b);
				iguales = (c != null && c.intValue() == 0);
			}
			return Boolean.valueOf(op.equals("==") ? iguales : !iguales);
		}
		if (a == null || b == null) {
			return Boolean.FALSE;
		}
		Integer c = comparacion(a, b);
		if (c == null) {
			return Boolean.FALSE;
		}
		int r = c.intValue();
		if (op.equals("<")) {
			return Boolean.valueOf(r < 0);
		} else if (op.equals(">")) {
			return Boolean.valueOf(r > 0);
		} else if (op.equals("<=")) {
			return Boolean.valueOf(r <= 0);
		}
		return Boolean.valueOf(r >= 0);
	}

	/**
	 * null si los valores no se pueden comparar.
	 */
	private static Integer comparacion(Object a, Object b) {
		if (a instanceof Date || b instanceof Date) {
			if (a instanceof Date && b instanceof Date) {
				return Integer.valueOf(((Date) a).compareTo((Date) b));
			}
			return null;
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			if (a instanceof Boolean && b instanceof Boolean) {
				return Integer.valueOf(((Boolean) a).compareTo((Boolean) b));
			}
			return null;
		}
		BigDecimal x = aDecimal(a);
		BigDecimal y = aDecimal(b);
		if (x != null && y != null) {
			return Integer.valueOf(x.compareTo(y));
		}
		if (a instanceof Number && b instanceof Number) {
			return Integer.valueOf(Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()));
		}
		return Integer.valueOf(a.toString().compareTo(b.toString()));
	}
}
