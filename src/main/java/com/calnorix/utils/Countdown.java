/*
 * Counts down once per second on the thread whose Handler the instance creates. start reports the
 * start value at once and queues the first tick. Each tick decrements the count, then either
 * reports the new value and requeues itself or calls onFinish. start calls stop first, so a
 * restart never leaves two ticks queued.
 */
package com.calnorix.utils;

import android.os.Handler;

/**
 * Counts down from a given number, notifying the listener once per second.
 */
public class Countdown {

    public interface Listener {
        void onUpdate(int seconds);

        void onFinish();
    }

    /**
     * Delay between ticks, in milliseconds.
     */
    private static final int INTERVAL = 1000;

    private Handler mHandler = new Handler();
    private Listener mListener;
    private int mCount;

    private int mCurrentCount;
    private boolean isRunning = false;

    public Countdown(int count, Listener listener) {
        this.mListener = listener;
        this.mCount = count;
    }

    public void start() {
        stop();
        this.mCurrentCount = mCount;
        mHandler.postDelayed(mRunnable, INTERVAL);
        isRunning = true;
        // Example: count 3 gives onUpdate(3), then 2 and 1 a second apart, then onFinish a second
        // later; a count of 0 gives onUpdate(0) and onFinish after one second.
        mListener.onUpdate(mCurrentCount);
    }

    public void stop() {
        if (isRunning) {
            mHandler.removeCallbacks(mRunnable);
            isRunning = false;
        }
    }

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mCurrentCount--;
            if (mCurrentCount <= 0) {
                mListener.onFinish();
            } else {
                mListener.onUpdate(mCurrentCount);
                mHandler.postDelayed(mRunnable, INTERVAL);
                isRunning = true;
            }
        }
    };

}
