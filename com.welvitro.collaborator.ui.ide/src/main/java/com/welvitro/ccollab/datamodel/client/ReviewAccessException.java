/*
 * Checked exception for refused review access; it carries only a message.
 */
package com.welvitro.ccollab.datamodel.client;

public class ReviewAccessException extends Exception {
    public ReviewAccessException(String message) {
        super(message);
    }
}
