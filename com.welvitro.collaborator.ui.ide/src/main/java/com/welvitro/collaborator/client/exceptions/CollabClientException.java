/*
 * A checked exception with a message and an optional wrapped cause.
 */
package com.welvitro.collaborator.client.exceptions;

public class CollabClientException extends Exception {
    public CollabClientException(String message) {
        super(message);
    }

    public CollabClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
