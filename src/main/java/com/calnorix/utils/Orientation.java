/*
 * Classifies raw sensor degrees as PORTRAIT or LANDSCAPE, but only while system auto-rotate is on.
 * Leaving an orientation takes a narrower band than entering it. The listener hears only changes
 * to a defined value, and a flat device (UNDEFINED) resets the state silently. enable and disable
 * start and stop the sensor events.
 */
package com.calnorix.utils;

import android.provider.Settings;
import android.view.OrientationEventListener;

import com.calnorix.App;

/**
 * Tracks the device orientation and reports portrait/landscape changes to a listener.
 */
public class Orientation {

    /**
     * Same value the sensor listener reports when the device lies flat and no angle can be
     * measured.
     */
    private static final int UNDEFINED = -1;
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 90;

    private int mRealOrientation = UNDEFINED;
    private Listener mListener;

    final OrientationEventListener mOrientationEventListener = new OrientationEventListener(App.getContext()) {

        @Override
        public void onOrientationChanged(int orientation) {
            // if the user activated the auto-rotation, take that option
            if (Settings.System.getInt(App.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                int newOrientation = mRealOrientation;
                // With no prior state, wide bands apply: (45,135] and [225,315) give landscape,
                // 315 to 45 gives portrait, and (135,225), upside down, stays undefined.
                if (mRealOrientation == UNDEFINED) {
                    // We have undefined orientation
                    if (orientation == UNDEFINED) {
                        newOrientation = UNDEFINED;
                    } else if ((orientation > 45) && (orientation < 315)) {
                        // Orientation ranging from [135-225] is UP-Down Portrait - ignored
                        if ((orientation <= 135) || (orientation >= 225)) {
                            newOrientation = LANDSCAPE;
                        }
                    } else {
                        // Orientations ranging from [315-360] [0-45] is Portrait
                        newOrientation = PORTRAIT;
                    }
                } else if (mRealOrientation == PORTRAIT) {
                    if (orientation == UNDEFINED) {
                        newOrientation = UNDEFINED;
                    } else if (((orientation > 60) && (orientation < 120)) || ((orientation > 240) && (orientation < 300))) {
                        newOrientation = LANDSCAPE;
                    }
                } else if (mRealOrientation == LANDSCAPE) {
                    if (orientation == UNDEFINED) {
                        newOrientation = UNDEFINED;
                    } else if ((orientation < 30) || (orientation > 330)) {
                        newOrientation = PORTRAIT;
                    }
                }
                // set orientation
                if (newOrientation != mRealOrientation) {
                    // UNDEFINED is stored too, so the next reading is classified with the wide
                    // first-time bands.
                    mRealOrientation = newOrientation;
                    // inform the original class
                    if (newOrientation != UNDEFINED) {
                        // Both landscape sides are reported as the single LANDSCAPE value, 90.
                        mListener.setOrientation(newOrientation);
                    }
                }
            }
        }
    };

    public Orientation(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Enable this only after having fully initialized the instance.
     */
    public void enable() {
        // Sensor events call mListener, so it must be set before this is called.
        mOrientationEventListener.enable();
    }

    public void disable() {
        mOrientationEventListener.disable();
    }

    public interface Listener {
        void setOrientation(int orientation);
    }

}
