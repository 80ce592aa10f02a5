package com.bellavel.storm.retrans;

/**
 * This exception is specific to Retransmicion (FTO MOD) Errors.
*/
public class RetransException extends Exception {

    //c'tor
    public RetransException() {
    }

    //c'tor
    public RetransException(String msg) {
        // Only the message is kept; no cause is attached.
        super(msg);
    }
}
