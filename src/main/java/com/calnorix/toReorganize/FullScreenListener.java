/*
 * Callback interface for locking focus and for querying, toggling and timing a full-screen mode.
 */
package com.calnorix.toReorganize;

public interface FullScreenListener {
    void lockFocus();

    boolean isFullScreen();

    boolean toggleFullScreen();

    void stopFullScreenTimer();

    void resetFullScreenTimer();
}
