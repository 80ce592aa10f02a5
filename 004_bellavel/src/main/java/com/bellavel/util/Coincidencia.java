package com.bellavel.util;

import java.util.regex.Pattern;

/**
 * Permite que un filtro contenga un * (como comodin) o un ? para
 * un caracter, y que sea sensitivo o no a mayusculas.
 */

public class Coincidencia {
	
	

	/**
	 * "*" becomes ".*" and "?" becomes ".", so "A?C*" turns into "A.C.*". Other regex
	 * metacharacters keep their regex meaning.
	 */
	public Coincidencia(String patron, boolean aesSensitivo)
	{
		if(patron.contains("*")) {
			patron = patron.replaceAll("\\*",".*");
		}
		if(patron.contains("?")) {
			patron = patron.replaceAll("\\?",".");
		}

		esSensitivo = aesSensitivo;

		if(esSensitivo) {
			this.patron = patron;
		}
		else {
			this.patron = patron.toUpperCase();
		}
		
		pattern= esSensitivo ? Pattern.compile(patron) : Pattern.compile(patron, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	private Pattern pattern;

	
	private String patron;

	private boolean esSensitivo;

	/**
	 * The whole text must match, not just a part of it. A null text throws.
	 */
	public boolean buscarCoincidencia(String texto)
	{


		if(!esSensitivo) {
			texto = texto.toUpperCase();
		}
		
		return pattern.matcher(texto).matches();
		

	}

	
	
	
	
	
	
	
	/**
	 * Checks whether the text occurs inside the converted pattern string; it does not test the
	 * text against the regex.
	 */
	public boolean contieneCoincidencia(String texto) {

		if(!esSensitivo) {
			texto = texto.toUpperCase();
		}
		
		return patron.contains(texto);
		
	}
	
	


}
