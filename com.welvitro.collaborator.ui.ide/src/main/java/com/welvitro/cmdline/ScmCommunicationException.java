package com.welvitro.cmdline;

/** Failure while asking the SCM client about local changes. */
public class ScmCommunicationException extends Exception {
    public ScmCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
