/*
 * Slides a header's content up out of view when a list reports downward scrolling, and back to
 * zero when it reports upward scrolling, by animating the header's own scroll offset.
 * smoothScrollTo starts a ScrollerCompat animation and requests an animation frame. Each
 * computeScroll during drawing reads the scroller's position, applies it with scrollTo, and asks
 * for another frame until the scroller finishes.
 */
package com.calnorix.toReorganize.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 *Header that scrolls its content out of view while a list scrolls down and back in while it scrolls up
 */
public class CollapsibleHeader extends FrameLayout implements ScrollableAwareListView.OnDetectScrollListener{

    private static final int SETTLE_DURATION = 600;

    private ScrollerCompat mScroller;
    private float mScrollCurrent = 0f;

    public CollapsibleHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CollapsibleHeader(Context context) {
        this(context, null);
    }

    public CollapsibleHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        mScroller = ScrollerCompat.create(context);
    }

    @Override
    public void onUpScrolling() {
        smoothScrollTo(0);
    }

    @Override
    public void onDownScrolling() {
        smoothScrollTo(getHeight());
    }

    private void smoothScrollTo(int y) {
        if (y != mScrollCurrent) {
            // The scroller is restarted only if it is not already heading to this target or has
            // stopped, so repeated scroll callbacks do not keep resetting a running animation.
            if(mScroller.getFinalY() != y || mScroller.isFinished()) {
                mScroller.startScroll(0, (int)mScrollCurrent, 0, (int)(y-mScrollCurrent), SETTLE_DURATION);
            }
            ViewCompat.postInvalidateOnAnimation(CollapsibleHeader.this);
        }
    }

    @Override
    public void computeScroll() {
        boolean continueSettling = mScroller.computeScrollOffset();
        if (continueSettling) {
            mScrollCurrent = mScroller.getCurrY();
            scrollTo(0, (int) mScrollCurrent);
            ViewCompat.postInvalidateOnAnimation(CollapsibleHeader.this);
        }
    }
}
