package com.bellavel.util;

/**
 * Base folder of the local (user-mode) run; the client and the user-mode server pieces keep their
 * files under &lt;base&gt;/StormUser/.
 */
public class VariablesAplicacion {

	private static String base = null;

	/**
	 * The folder given to setBase; when nobody set it, the system property storm.base, else the
	 * working directory (user.dir).
	 */
	public static String getBase() {
		if (base != null)
			return base;
		else
			return System.getProperty("storm.base", System.getProperty("user.dir"));
	}

	public static void setBase(String abase) {
		base = abase;
	}

}
