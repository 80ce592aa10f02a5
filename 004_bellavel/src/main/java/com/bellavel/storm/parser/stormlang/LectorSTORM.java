package com.bellavel.storm.parser.stormlang;

import com.bellavel.storm.parser.STORMParserException;

import java.util.ArrayList;
import java.util.List;

/**
 * Parte el texto de una formula STORM en simbolos, sin comentarios (/* *&#47; y //) ni espacios.
 * Cada simbolo guarda su posicion en el texto, para tomar el texto de los argumentos.
 */
class LectorSTORM {

	static final int FIN = 0;
	static final int NUMERO = 1;
	static final int CADENA = 2;
	static final int IDENT = 3;
	static final int SIMBOLO = 4;

	static class Token {
		int tipo;
		String texto;
		int inicio;
		int fin;

		Token(int tipo, String texto, int inicio, int fin) {
			this.tipo = tipo;
			this.texto = texto;
			this.inicio = inicio;
			this.fin = fin;
		}

		boolean es(int t, String s) {
			return tipo == t && texto.equals(s);
		}
	}

	private static final String[] DOBLES = { "==", "!=", "<>", "<=", ">=", "&&", "||" };

	private static final String SIMPLES = "(),;+-*/<>=!:";

	static List<Token> leer(String fuente) throws STORMParserException {
		List<Token> tokens = new ArrayList<Token>();
		int n = fuente.length();
		int i = 0;
		while (i < n) {
			char c = fuente.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (fuente.startsWith("//", i)) {
				while (i < n && fuente.charAt(i) != '\n') {
					i++;
				}
			} else if (fuente.startsWith("/*", i)) {
				int cierre = fuente.indexOf("*/", i + 2);
				if (cierre < 0) {
					throw error("Comentario sin cerrar", i);
				}
				i = cierre + 2;
			} else if (Character.isDigit(c)) {
				int inicio = i;
				while (i < n && Character.isDigit(fuente.charAt(i))) {
					i++;
				}
				if (i + 1 < n && fuente.charAt(i) == '.' && Character.isDigit(fuente.charAt(i + 1))) {
					i++;
					while (i < n && Character.isDigit(fuente.charAt(i))) {
						i++;
					}
				}
				tokens.add(new Token(NUMERO, fuente.substring(inicio, i), inicio, i));
			} else if (c == '\'' || c == '"') {
				int cierre = fuente.indexOf(c, i + 1);
				if (cierre < 0) {
					throw error("Texto sin cerrar", i);
				}
				tokens.add(new Token(CADENA, fuente.substring(i + 1, cierre), i, cierre + 1));
				i = cierre + 1;
			} else if (Character.isLetter(c) || c == '_' || c == '$') {
				int inicio = i;
				while (i < n && (Character.isLetterOrDigit(fuente.charAt(i)) || fuente.charAt(i) == '_' || fuente.charAt(i) == '$')) {
					i++;
				}
				tokens.add(new Token(IDENT, fuente.substring(inicio, i), inicio, i));
			} else {
				String simbolo = null;
				for (String d : DOBLES) {
					if (fuente.startsWith(d, i)) {
						simbolo = d;
					}
				}
				if (simbolo == null && SIMPLES.indexOf(c) >= 0) {
					simbolo = String.valueOf(c);
				}
				if (simbolo == null) {
					throw error("Caracter no valido '" + c + "'", i);
				}
				tokens.add(new Token(SIMBOLO, simbolo, i, i + simbolo.length()));
				i += simbolo.length();
			}
		}
		tokens.add(new Token(FIN, "", n, n));
		return tokens;
	}

	static STORMParserException error(String mensaje, int posicion) {
		return new STORMParserException(mensaje + " (posicion " + posicion + ")", "CPE001");
	}
}
