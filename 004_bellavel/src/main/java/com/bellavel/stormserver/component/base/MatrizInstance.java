package com.bellavel.stormserver.component.base;

import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;

/**
 * Gives each format and block a new in-memory Matriz.
 */
public class MatrizInstance implements MatrizDispersaInstance {

	public MatrizDispersa getNew(String codFor, String counca) {
		return new Matriz();
	}

}
