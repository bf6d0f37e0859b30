/*
 * Checked exception raised when no licence is available; it carries only a message.
 */
package com.welvitro.ccollab.datamodel.client;

public class NoLicenseAvailableException extends Exception {
    public NoLicenseAvailableException(String message) {
        super(message);
    }
}
