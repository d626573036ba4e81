/*
 * Declares three user actions a host handles: share, follow toggle and full-screen toggle.
 */
package com.calnorix.fragments;

public interface UserActionListener {

    void onShare();

    void onToggleFollowed();

    void onToggleFullScreen();
}
