package com.welvitro.collaborator.client.exceptions;

/** A request to the server failed, or the server answered it with an error. */
public class CollabClientException extends Exception {
    public CollabClientException(String message) {
        super(message);
    }

    public CollabClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
