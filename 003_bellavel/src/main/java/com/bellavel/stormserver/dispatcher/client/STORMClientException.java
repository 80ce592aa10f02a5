/*
 * Checked exception for client failures, with message and cause constructors; code inside
 * STORMRestClient uses its own nested class of this name instead.
 */
package com.bellavel.stormserver.dispatcher.client;

public class STORMClientException extends Exception {
	private static final long serialVersionUID = 5182197299539617314L;

	public STORMClientException() {
		super();
	}

	public STORMClientException(String msg) {
		super(msg);
	}

	public STORMClientException(String string, Exception e) {
		super(string, e);
	}

}
