package com.calnorix.toReorganize.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.calnorix.App;
import com.calnorix.R;

/**
 * A RelativeLayout which catches screen click events regardless of its childs’ actions and doesn’t consume them.
 */
public class ClickCatchNonInterceptingRelativeLayout extends RelativeLayout {

    /**
     * Receive some basic callbacks about clicks on this view AND its children.
     */
    public static interface Listener {

        /**
         * Called whenever this view gets a click, whether or not one of its children's responds to the click.
         */
        public void onScreenTapped();

        public void onSwipeLeft();

        public void onSwipeRight();
    }

    private Listener mListener;

    /**
     * We assume we're the only one calling requestDisallowInterceptTouchEvent(), and thus this flag. Set to false when a child
     * breaks our click streak.
     */
    private boolean mIsListeningForTouchUp = false;

    public ClickCatchNonInterceptingRelativeLayout(Context context) {
        // Only the three-argument constructor registers the touch listener. The other two rely on
        // onInterceptTouchEvent and onTouchEvent, which call the detector directly.
        super(context, null, 0);
    }

    public ClickCatchNonInterceptingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ClickCatchNonInterceptingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(mDetectEventsTouchListener);
    }

    public void setFullscreen(boolean val) {
        //if isFullscreen, the layout displays full screen over the player controls.
        // but on a tablet the controls must be visible so we add a rule to display over the controls
        if (App.getConfiguration().isTablet) {

            LayoutParams params = (LayoutParams) this.getLayoutParams();
            // The cast requires this view to sit in a RelativeLayout. removeRule needs API level
            // 17.
            if (val) params.addRule(RelativeLayout.ABOVE, R.id.player_controls);
            else params.removeRule(RelativeLayout.ABOVE);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Any child asking about interception ends the click streak, so the following ACTION_UP
        // reports no tap from here.
        mIsListeningForTouchUp = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        final int action = MotionEventCompat.getActionMasked(ev);

        if (action == MotionEvent.ACTION_DOWN) {
            mIsListeningForTouchUp = true;
            // DOWN is passed to the detector so it records the start point, but it is not
            // intercepted. Children still get the gesture.
            mDetectEventsTouchListener.onTouch(this, ev);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // MOVE is passed to the detector so swipes are detected here, but it is not
            // intercepted. Children keep the gesture, with their clicks and scrolling.
            mDetectEventsTouchListener.onTouch(this, ev);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mIsListeningForTouchUp = false;
            mDetectEventsTouchListener.onTouch(this, ev);
        } else if (action == MotionEvent.ACTION_UP) {
            // This is reached only if no disallow request came since DOWN. The tap or swipe is
            // reported while the child still receives the UP.
            if (mIsListeningForTouchUp) {
                mIsListeningForTouchUp = false;
                mDetectEventsTouchListener.onTouch(this, ev);

                performClick();
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Events arrive here only after interception or when no child took the DOWN. Returning
        // true keeps the rest of the gesture here.
        mIsListeningForTouchUp = false;
        mDetectEventsTouchListener.onTouch(this, ev);

        return true;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private View.OnTouchListener mDetectEventsTouchListener = new View.OnTouchListener() {

        // This is the state of one gesture. It is reset on UP and CANCEL.
        private float mStartX, mStartY, mVelocity = 0, mDVelocity = 0;
        private boolean mWaitForClick = false, mDrag = false;
        private long mDragStartTime = 0;

        // The fling threshold is taken from ViewConfiguration, so it scales with screen density.
        private ViewConfiguration mViewConfiguration = ViewConfiguration.get(getContext());

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Without a listener nothing is tracked, and state from earlier gestures stays as it
            // was.
            if (mListener != null) {
                //events when touching the screen
                int action = MotionEventCompat.getActionMasked(ev);
                float x = ev.getX();
                float y = ev.getY();

                if (action == MotionEvent.ACTION_DOWN) {
                    //start of touch
                    mStartX = x;
                    mStartY = y;
                    mWaitForClick = true; //if no drag, then it's a click
                    mDrag = false;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    //we use two velocities to take in account the mouse acceleration
                    float dx = x - mStartX;
                    float dy = y - mStartY;
                    float adx = dx < 0 ? -dx : dx;
                    float ady = dy < 0 ? -dy : dy;

                    if (!mDrag) {
                        // A drag starts only when horizontal movement dominates and exceeds 10 px.
                        // A mostly vertical gesture keeps mWaitForClick and ends as a tap.
                        if (adx > ady && adx > 10) {
                            //if enough movement on the right axis, stop waiting click
                            mWaitForClick = false;
                            mDrag = true;
                            mDragStartTime = System.currentTimeMillis();
                        }
                    } else {
                        //we are dragging therefore detecting velocity
                        long dt = System.currentTimeMillis() - mDragStartTime;
                        // mStartX and mDragStartTime are reset on every MOVE, so dx and dt are the
                        // distance and time since the previous MOVE. For example, 30 px over 60 ms
                        // gives 500 px/s. If dt is 0, float division gives infinity or NaN rather
                        // than throwing.
                        float vx = 1000 * dx / dt;
                        mStartX = x;
                        mDragStartTime += dt;
                        // Averaging the last two samples smooths single spikes.
                        mDVelocity = (mVelocity + vx) / 2;
                        mVelocity = vx;
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    //end touch detected
                    if (mWaitForClick) {
                        mListener.onScreenTapped();
                    } else if (mDrag) {
                        //if this is a drag "ACTION_UP", detect movement and send the correct event
                        float adv = mDVelocity < 0 ? -mDVelocity : mDVelocity;

                        // The threshold uses the averaged velocity, but the direction uses the
                        // latest sample. Leftward motion reports onSwipeRight and rightward motion
                        // reports onSwipeLeft.
                        if (adv > mViewConfiguration.getScaledMinimumFlingVelocity()) {
                            if (mVelocity < 0) {
                                //left
                                mListener.onSwipeRight();
                            } else {
                                //right
                                mListener.onSwipeLeft();
                            }
                        }
                    }

                    mVelocity = 0;
                    mDVelocity = 0;
                    mWaitForClick = false;
                    mDrag = false;
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    mVelocity = 0;
                    mDVelocity = 0;
                    mWaitForClick = false;
                    mDrag = false;
                }
            }

            // Returning false lets the view's own onTouchEvent still run when this is set as the
            // OnTouchListener.
            return false;
        }
    };
}
