/*
 * A checked exception that carries a message together with the cause it wraps.
 */
package com.welvitro.cmdline;

public class ScmCommunicationException extends Exception {
    public ScmCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
