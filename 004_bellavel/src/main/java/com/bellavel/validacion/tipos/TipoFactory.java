/*
 * Maps a record type number to a new instance for 1, 2, 4 or 9; any other number yields null.
 */
package com.bellavel.validacion.tipos;

public class TipoFactory {

	public static Tipo newInstance(int tipo){
		switch(tipo){
			case 1 : return new Tipo1();
			case 2 : return new Tipo2();
			case 4 : return new Tipo4();
			case 9 : return new Tipo9();
			default : return null;

		}

	}

}
