package com.welvitro.ccollab.client;

import java.io.IOException;

public class CollabClientServerConnectivityException extends Exception {
    /**
     * The type is not kept; only the message survives.
     */
    public CollabClientServerConnectivityException(ConnectionErrorType type, String message) {
        super(message);
    }

    public enum ConnectionErrorType {
        /** No connection could be made to the server. */
        CONNECTION,
        /** The server answered, but not as the JSON client expects. */
        JSON_CLIENT_SERVER;

        /** Classifies a failure: I/O problems anywhere in the cause chain are connection errors. */
        public static ConnectionErrorType getErrorTypeByException(Throwable e, ConnectionErrorType defaultType) {
            // Walks the whole cause chain, so an IOException wrapped at any depth counts. A null e
            // yields the default.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof IOException)
                    return CONNECTION;
            }
            return defaultType;
        }
    }
}
