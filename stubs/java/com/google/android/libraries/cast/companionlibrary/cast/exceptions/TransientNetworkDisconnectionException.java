// Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (no cast device here).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends java.io.IOException {

    public TransientNetworkDisconnectionException() {
        super();
    }

    public TransientNetworkDisconnectionException(String message) {
        super(message);
    }
}
