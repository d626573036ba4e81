// Stand-in for the Google Cast SDK's RemoteMediaPlayer (no cast device here).
package com.google.android.gms.cast;

/**
 * The player of a connected session. Its state is kept by VideoCastManager.
 */
public class RemoteMediaPlayer {
}
