/*
 * Checked exception that STORMWsClient raises, carrying only a message.
 */
package com.bellavel.stormserver.dispatcher.client;

public class STORMClientException extends Exception {

    public STORMClientException() {
    }

    public STORMClientException(String msg) {
        super(msg);
    }
}
