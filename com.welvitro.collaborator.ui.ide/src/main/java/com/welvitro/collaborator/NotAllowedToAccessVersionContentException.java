/*
 * A checked exception with only a message, thrown when version content cannot be given.
 */
package com.welvitro.collaborator;

public class NotAllowedToAccessVersionContentException extends Exception {
    public NotAllowedToAccessVersionContentException(String message) {
        super(message);
    }
}
