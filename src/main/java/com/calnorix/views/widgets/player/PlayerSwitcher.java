package com.calnorix.views.widgets.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewSwitcher;

import com.calnorix.library.player.Player;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.utils.Logger;

/**
 * ViewSwitcher that forwards every call to mPlayer. Subclasses must set mPlayer before any method
 * is used, since none check it for null.
 */
public abstract class PlayerSwitcher extends ViewSwitcher {

    private static final Logger log = Logger.getLogger(PlayerSwitcher.class);

    protected Player.Listener mListener;
    protected Player mPlayer;

    public PlayerSwitcher(Context context) {
        super(context);
    }

    public PlayerSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract boolean isLocalPlayer();

    public String getVersion() {
        return mPlayer.getVersion();
    }

    /**
     * Adds a Listener to the player, to be able to notified of video state
     * @param listener
     */
    public void addListener(Player.Listener listener) {
        // Also kept in the protected mListener field, where subclasses can read it.
        mListener = listener;
        mPlayer.addListener(listener);
    }

    /**
     * Pauses the player if it is playing and resumes the player if it was on pause
     */
    public void toggle() {
        mPlayer.toggle();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void resume() {
        mPlayer.resume();
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void pauseIfCasting() {}

    /**
     * Skips the advertisement, if one is playing
     */
    public void adSkip() {
        mPlayer.adSkip();
    }

    /**
     * Fast forwards if the player is playing and the platform supports it
     * @param seconds the number of seconds to fast forward
     */
    public void fastForward(int seconds) {
        mPlayer.fastForward(seconds);
    }

    /**
     * Rewind if the player is playing and the platform supports it
     * @param seconds the number of seconds to rewind
     */
    public void rewind(int seconds) {
        mPlayer.rewind(seconds);
    }

    /**
     * Plays a video from the starting point
     * @param videoModel The model of the video to play
     */
    public void play(Video videoModel) {
        play(videoModel, 0f);
    }

    /**
     * same as above, but with a forced seek
     * @param videoModel
     * @param seekTo
     */
    public void play(Video videoModel, float seekTo) {
        // A null model is logged and ignored, and the current playback is left as is.
        if (videoModel == null) {
            log.w("videoModel should never be null");
            return;
        }
        try {
            // seekTo is rounded to the nearest second, e.g. 12.6f becomes 13. The stream type key
            // comes from the shared list model.
            mPlayer.play(videoModel.toJson(), VideoListModel.getInstance().getStreamType().getKey(),
                    Math.round(seekTo));
        } catch (NotReadyException e) {
            log.d("StreamType not set yet");
        }
    }

	/**
	 * Synchronises this player with the newscast time
	 */
    public void sync() {
        mPlayer.sync();
    }

    public void showLoading(boolean visible) {
        mPlayer.showLoading(visible);
    }

    public void onVolumeChanged(int volume, boolean fromUser) {
        // Volume changes not made by the user are ignored.
        if (fromUser) {
            mPlayer.onVolumeChanged(volume);
        }
    }

    public int getCurrentVolume() {
        return mPlayer.getCurrentVolume();
    }

    public int getMaxVolume() {
        return mPlayer.getMaxVolume();
    }

    /**
     * Pauses rather than stops, so the current video stays loaded.
     */
    public void videoNotFound() {
        mPlayer.pause();
    }

}
