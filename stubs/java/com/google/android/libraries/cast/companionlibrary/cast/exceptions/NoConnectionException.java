// Stand-in for the Cast Companion Library's NoConnectionException (no cast device here).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends java.io.IOException {

    public NoConnectionException() {
        super();
    }

    public NoConnectionException(String message) {
        super(message);
    }
}
