package com.calnorix.utils;

import android.widget.AbsListView;

/**
 * Scroll listener that reports touch-driven scrolls stopping on a position.
 */
public class Scroll implements AbsListView.OnScrollListener {

    public interface Listener {
        // Show if the scroll stop on a position
        void onScrollToPosition();
        // Unselect a precedent selected view and hide info layout
        void deselect();
        // Callback to a regular scroll state listener
        void onScrollStateChanged(AbsListView absListView, int scrollState);
        // Callback to a regular scroll listener
        void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Set by a touch scroll and cleared on the next idle, so a fling after a touch still counts.
     */
    private boolean mHasTouched;
    private Listener mListener;

    public Scroll(Listener listener) {
        mListener = listener;
        mHasTouched = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            mHasTouched = true;
            mListener.deselect();
        }

        // Scrolls that never started with a touch, such as programmatic ones, reach idle without
        // calling onScrollToPosition.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mHasTouched) {
            mListener.onScrollToPosition();
            mHasTouched = false;
        }

        // Every state is forwarded after the handling above.
        mListener.onScrollStateChanged(absListView, scrollState);

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
