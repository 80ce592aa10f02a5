/*
 * Callback that receives an element's attributes when a registered tag opens.
 */
package com.bellavel.util;

import org.xml.sax.Attributes;

public interface EventoEtiqueta {

	public void etiquetaManager(Attributes attributes);
	
}
