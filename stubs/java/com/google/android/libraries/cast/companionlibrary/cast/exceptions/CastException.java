// Stand-in for the Cast Companion Library's CastException (no cast device here).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class CastException extends Exception {

    public CastException() {
        super();
    }

    public CastException(String message) {
        super(message);
    }
}
