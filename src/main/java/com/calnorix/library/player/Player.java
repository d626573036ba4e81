/*
 * Defines the player control contract, the callbacks a player reports through, and how those
 * callbacks are delivered. Listener sorts its events into enabler, video and ad groups, plus
 * resetState. ListenerAdapter gives every one of them an empty body. PlayerBroadcaster builds on
 * Broadcaster, so a Dispatcher hands each event to every registered Listener, and listener changes
 * made during delivery are held until the pass finishes.
 */
package com.calnorix.library.player;

import com.google.gson.JsonObject;
import com.calnorix.library.utils.Broadcaster;

import java.util.Iterator;

public interface Player {

    public void init(String uuid, String playerUrl, Boolean ads, Boolean debug, String loglevel);
    public void addListener(Listener listener);
    public void removeListener(Listener listener);
    public void sync();
    public void setTime(float time);
    public void fastForward(float seconds);
    public void rewind(float seconds);
    public void play(JsonObject videoJsonObject, String videoSource, int position);
    public void play(JsonObject videoJsonObject, String videoSource);

    public void pause();
    public void resume();
    public void toggle();
    public boolean isPlaying();

    public float getTime();
    public float getDuration();

    public void adSkip();

    public String getVersion();

    public int getCurrentVolume();
    public int getMaxVolume();
    public void onVolumeChanged(int volume);

    public void showLoading(boolean b);


    /**
     * Callbacks reported to registered listeners; a class implementing it directly must give a
     * body to each method, resetState included.
     */
    interface Listener {
        //enablers
        public void onReady();
        public void onError(String error);

        //video playback
        public void onVideoReady();
        public void onVideoError(String error);
        public void onVideoLoading();
        public void onVideoBuffering();
        public void onVideoPlaying();
        public void onVideoPausing();
        public void onVideoTime(float currentTime, float percentage);
        public void onVideoEnding();
        public void onVideoEnded();
        public void onVideoDuration(float duration);

        //ad playback
        public void onAdReady();
        public void onAdLoading();
        public void onAdPlaying();
        public void onAdPausing();
        public void onAdTime(float currentTime, float percentage);
        public void onAdDuration(float duration);
        public void onAdEnded();
        public void onAdError(String error);
        public void onAdSkippable();

        public void resetState();
    }


    /**
     * Every method has an empty body, so a subclass overrides only the events it needs and the
     * rest are ignored.
     */
    class ListenerAdapter implements Listener {

        //Override methods as needed.
        @Override public void onReady() { }
        @Override public void onError(String error) { }
        @Override public void onVideoReady() { }
        @Override public void onVideoError(String error) { }
        @Override public void onVideoLoading() { }
        @Override public void onVideoBuffering() { }
        @Override public void onVideoPlaying() { }
        @Override public void onVideoPausing() { }
        @Override public void onVideoTime(float currentTime, float percentage) { }
        @Override public void onVideoEnding() { }
        @Override public void onVideoEnded() { }
        @Override public void onVideoDuration(float duration) { }
        @Override public void onAdReady() { }
        @Override public void onAdLoading() { }
        @Override public void onAdPlaying() { }
        @Override public void onAdPausing() { }
        @Override public void onAdTime(float currentTime, float percentage) { }
        @Override public void onAdDuration(float duration) { }
        @Override public void onAdEnded() { }
        @Override public void onAdError(String error) { }
        @Override public void onAdSkippable() { }
        @Override public void resetState() { }
    }

    class PlayerBroadcaster extends Broadcaster<Listener> {

        /**
         * Wraps one call on a listener, such as a lambda invoking onVideoTime with current values,
         * so dispatchEvent can repeat it per listener.
         */
        interface Dispatcher {
            void dispatch(Listener listener);
        }

        public void dispatchEvent(Dispatcher dispatcher) {
            // Opening the iterator marks the broadcaster busy, so a listener that adds or removes
            // listeners inside its callback has the change queued rather than altering the list
            // being walked. If a dispatch throws, closeIterator is not reached and the broadcaster
            // stays busy, so later adds and removes keep being queued.
            Iterator<Listener> listeners = this.openIterator();
            while (listeners.hasNext()) {
                Listener listener = listeners.next();
                dispatcher.dispatch(listener);
            }
            // Must follow the loop: it clears the busy flag and applies the queued removals and
            // additions, which take effect from the next event.
            this.closeIterator();
        }
    }
}
