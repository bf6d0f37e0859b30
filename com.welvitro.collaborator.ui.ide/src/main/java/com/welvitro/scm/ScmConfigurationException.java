/*
 * A checked exception that carries only a message, with no cause.
 */
package com.welvitro.scm;

public class ScmConfigurationException extends Exception {
    public ScmConfigurationException(String message) {
        super(message);
    }
}
