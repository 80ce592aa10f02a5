/*
 * Creates a new sparse matrix for a format code and capture unit.
 */
package com.bellavel.stormserver.component.base;

import com.bellavel.utils.MatrizDispersa;

public interface MatrizDispersaInstance {
	
	public MatrizDispersa getNew(String codFor, String counca);

}
