/*
 * Polls the cast manager once a second for playback position and duration, and passes them to a
 * Listener on the Handler's thread. The instance built with a listener acts as controller.
 * restartVideoProgressTimer creates a new Timer and a new scheduled copy, and setStatus forwards
 * the player status to that copy so its ticks can skip buffering.
 */
package com.calnorix.chromecast;

import android.os.Handler;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.calnorix.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateTimeTask extends TimerTask {

    private static final String TAG = UpdateTimeTask.class.getSimpleName();
    private Listener mListener;
    private VideoCastManager mCastManager;
    private Logger log = Logger.getLogger(UpdateTimeTask.class);
    private Timer mTimer;
    /**
     * Created with the object, so it is bound to the constructing thread's Looper. The listener
     * runs on that thread, not on the Timer's.
     */
    private Handler mHandler = new Handler();
    private int mStatus = -1;
    private UpdateTimeTask mScheduledTask;

    private UpdateTimeTask() {
        // nothing to do
    }

    public UpdateTimeTask(Listener listener) {
        mListener = listener;
        mCastManager = VideoCastManager.getInstance();
    }

    @Override
    public void run() {
        // Called on the Timer thread; the work is posted so the cast manager and listener are used
        // from the Handler's thread.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Ticks are skipped while buffering or disconnected, and when the duration is 0 or
                // less, so the listener never sees a zero duration.
                if (mStatus == MediaStatus.PLAYER_STATE_BUFFERING
                        || !mCastManager.isConnected()) {
                    return;
                }
                try {
                    int duration = (int) mCastManager.getMediaDuration();
                    if (duration > 0) {
                        int currentPos = (int) mCastManager.getCurrentMediaPosition();
                        mListener.onUpdate(currentPos, duration);
                    }
                } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                    log.v(TAG, "Failed to update the progress bar due to network issues");
                }
            }
        });
    }

    /**
     * Cancelling the Timer ends its thread and scheduled task. A cancelled Timer is not used
     * again, since restartVideoProgressTimer creates a new one.
     */
    public void stopVideoProgressTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * A cancelled Timer and an already scheduled TimerTask cannot be reused, so both are created
     * new. The first tick comes after 100 ms, then one every 1000 ms. The new task gets the
     * status, and so do later setStatus calls.
     */
    public void restartVideoProgressTimer() {
        stopVideoProgressTimer();
        mTimer = new Timer();
        mScheduledTask = new UpdateTimeTask(mListener);
        mScheduledTask.setStatus(mStatus);
        mTimer.scheduleAtFixedRate(mScheduledTask, 100, 1000);
    }

    public void setStatus(int status) {
        mStatus = status;
        if (mScheduledTask != null) {
            mScheduledTask.setStatus(status);
        }
    }

    public interface Listener {
        void onUpdate(int currentPos, int duration);
    }
}
