/*
 * Checked exception thrown by MidFacadeComponente, carrying only a message.
 */
package com.bellavel.stormserver.componentes.midfacade;

public class MidFacadeException extends Exception {
	
	public MidFacadeException() { }
	
	public MidFacadeException(String msg) { 
		super(msg);
	}
	
}
