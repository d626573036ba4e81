/*
 * Lets a list item be dragged along one axis and removed with a swipe. The constructor installs a
 * touch listener on the view that follows each gesture from DOWN to UP. Once movement along the
 * chosen axis passes half the system touch slop, the listener claims the gesture from the parent,
 * moves the view, and fades it with distance. On release, the view counts as removed if it
 * travelled past 0.66 of its size or was flung fast enough. Either way it is offset back to 0 at
 * full opacity. The DragListener hears onStartDrag, then onStopDrag or onRemove.
 */
package com.calnorix.views.widgets.videoList;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class VideoItemDragger {

    /**
     * Any value other than DIRECTION_HORIZONTAL is treated as vertical.
     */
    public static final int DIRECTION_HORIZONTAL = 0;
    public static final int DIRECTION_VERTICAL = 1;

    private final View mView;
    private final DragListener mListener;
    /**
     * Half the scaled system slop, so a drag begins after less movement than a normal scroll
     * needs.
     */
    private final int mTouchSlop;
    private final int mDirection;
    /**
     * Four times the system fling minimum, in pixels per second. A release must exceed this speed
     * in either direction to count as a removing fling.
     */
    private final int mMinimumVelocity;

    public interface DragListener {
        public void onStartDrag(View view);
        public void onStopDrag(View view);
        public void onRemove(View view);
    }

    public VideoItemDragger(View view, ViewGroup parent, DragListener listener, int direction) {
        mView = view;
        mListener = listener;
        final ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mTouchSlop = vc.getScaledTouchSlop() / 2;
        mMinimumVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        mDirection = direction;
        initDrag(view);
    }

    private void initDrag(View view) {


        // The gesture state lives in this listener's own fields, so each view tracks its own drag.
        // The listener returns false for every event, so the view's onTouchEvent also handles each
        // touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            private long mDragStartTime = 0;
            public float mStartX;
            public float mStartY;
            public float mPrevX;
            public float mPrevY;
            public boolean mDrag;

            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                final int action = MotionEventCompat.getActionMasked(motionEvent);

                boolean horizontal = (mDirection == DIRECTION_HORIZONTAL);

                // Raw screen coordinates are used because the view moves under the finger, and
                // view-relative coordinates would shift with every offset.
                final float currentY = motionEvent.getRawY();
                final float currentX = motionEvent.getRawX();

                if (action == MotionEvent.ACTION_DOWN) {
                    mStartY = currentY;
                    mStartX = currentX;
                    mPrevY = currentY;
                    mPrevX = currentX;
                    mDrag = false;
                    mDragStartTime = System.currentTimeMillis();

                } else if (action == MotionEvent.ACTION_MOVE) {

                    // Deltas are measured from the previous accepted position. mPrev stays at the
                    // DOWN point until a drag starts, so the slop test compares total movement
                    // since DOWN.
                    float deltaY = currentY - mPrevY;
                    float deltaX = currentX - mPrevX;
                    final float absDeltaY = deltaY < 0 ? -deltaY : deltaY;
                    final float absDeltaX = deltaX < 0 ? -deltaX : deltaX;

                    if (!mDrag && ((!horizontal && absDeltaY > mTouchSlop) ||
                            (horizontal && absDeltaX > mTouchSlop))) {
                        mDrag = true;
                        // Stops the parent from intercepting later events as its own scroll, and
                        // clears the pressed state so the item does not stay highlighted.
                        mView.getParent().requestDisallowInterceptTouchEvent(true);
                        mListener.onStartDrag(mView);
                        mView.setPressed(false);
                    }

                    if (mDrag) {
                        mPrevX = currentX;
                        mPrevY = currentY;

                        float percentage = 0;
                        if(horizontal) {
                            // The int cast truncates, and mPrev still advances to the exact
                            // position: a delta of 2.7 moves the view 2 pixels.
                            mView.offsetLeftAndRight((int)deltaX);
                            // Opacity falls linearly with displacement scaled by 1.2. For a
                            // 500-pixel-wide view at left 200, this gives 1 - 0.4*1.2 = 0.52; from
                            // about 417 pixels on it reaches 0 and is clamped.
                            percentage = 1 - (Math.abs((float) mView.getLeft()) / mView.getWidth() * 1.2f);
                        } else {
                            mView.offsetTopAndBottom((int)deltaY);
                            percentage = 1 - (Math.abs((float) mView.getTop()) / mView.getHeight() * 1.2f);
                        }
                        if(percentage < 0) {
                            percentage = 0;
                        }

                        // Squaring makes the fade steeper towards the end: 0.52 becomes an alpha
                        // of about 0.27.
                        mView.setAlpha(percentage*percentage);
                        if (mView.isPressed()) {
                            mView.setPressed(false);
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP) {

                    if (mDrag) {
                        // A release more than 0.66 of the view's size away in either direction
                        // removes it. For a 500-pixel view, that means beyond 330 pixels.
                        float distanceToMove = horizontal ? 0.66f*mView.getWidth() : 0.66f*mView.getHeight();
                        boolean removeView = (horizontal)?(mView.getLeft() > distanceToMove || mView.getLeft() < -distanceToMove)
                                : (mView.getTop() > distanceToMove || mView.getTop() < -distanceToMove);

                        if(!removeView) {
                            final long timePassed = System.currentTimeMillis() - mDragStartTime;
                            final float displacement = horizontal ? currentX - mStartX : currentY - mStartY;

                            // Velocity in pixels per second, from total displacement since DOWN
                            // over the whole gesture time: 300 pixels in 250 ms gives 1200.
                            final float velocity = displacement * 1000 / timePassed;
                            removeView = velocity > mMinimumVelocity || velocity < -mMinimumVelocity;
                        }

                        if (!removeView) {
                            mListener.onStopDrag(mView);
                        } else {
                            mListener.onRemove(mView);
                        }
                        // This reset runs after the listener call in both cases, putting the view
                        // back at left or top 0 at full opacity.
                        mView.setAlpha(1f);
                        if(horizontal) {
                            mView.offsetLeftAndRight(-mView.getLeft());
                        } else {
                            mView.offsetTopAndBottom(-mView.getTop());
                        }
                        mDrag = false;
                    }
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    // A cancelled drag is reset like a release but always reports onStopDrag,
                    // never onRemove.
                    if (mDrag) {
                        mListener.onStopDrag(mView);
                        mDrag = false;
                        mView.setAlpha(1f);
                        if(horizontal) {
                            mView.offsetLeftAndRight(-mView.getLeft());
                        } else {
                            mView.offsetTopAndBottom(-mView.getTop());
                        }
                    }
                }

                return false;
            }
        });
    }


}
