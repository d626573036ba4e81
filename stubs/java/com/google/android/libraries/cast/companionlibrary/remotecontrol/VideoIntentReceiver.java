// Stand-in for the Cast Companion Library's VideoIntentReceiver (no cast device here).
package com.google.android.libraries.cast.companionlibrary.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.notification.VideoCastNotificationService;

/**
 * Handles the notification's play/pause and disconnect actions. Next and previous are left to
 * subclasses, since the stand-in keeps no queue.
 */
public class VideoIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "VideoIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Media-button intents are ignored in this stub, unlike the library's receiver, which
        // toggles playback when a play/pause key is pressed.
        String action = intent.getAction();
        if (VideoCastNotificationService.ACTION_TOGGLE_PLAYBACK.equals(action)) {
            VideoCastManager castManager = VideoCastManager.getInstance();
            try {
                if (castManager.isRemoteMediaPlaying()) {
                    castManager.pause();
                } else {
                    castManager.play();
                }
            } catch (CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
                Log.w(TAG, "Failed to toggle playback", e);
            }
        } else if (VideoCastNotificationService.ACTION_STOP.equals(action)) {
            VideoCastManager.getInstance().disconnect();
        }
    }
}
