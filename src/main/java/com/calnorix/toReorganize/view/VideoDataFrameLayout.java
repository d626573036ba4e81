/*
 * Hosts a drawer view (the only child, or the second of two) that slides vertically between three
 * tops computed in onMeasure: hidden, collapsed and expanded. onInterceptTouchEvent watches
 * vertical moves over the drawer and hands them to a ViewDragHelper, whose callback clamps the
 * drawer, records its top and bottom, and picks a snap state on release. setStateSmooth animates
 * to a state through computeScroll, while setState jumps there directly after each layout. A list
 * scroll listener shows or hides the drawer by scroll direction. A Listener gets slide offsets and
 * settle events, and the whole layout fades out near the hidden position.
 */
package com.calnorix.toReorganize.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.calnorix.R;

/**
 * Both dimensions must be measured EXACTLY, and the drawer is found only when there are one or two
 * children at inflation.
 */
public class VideoDataFrameLayout extends FrameLayout
{
    /* ************************************************************************************************************* */
    /* INNER CLASSES                                                                                                 */
    /* ************************************************************************************************************* */

    private class DragHelperCallback extends ViewDragHelper.Callback
    {
        /**
         * Pins the drawer to the left padding, so horizontal finger motion never moves it.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx)
        {
            return mDrawerLeft;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy)
        {
            // Keeps the top within [mTopHidden, mTopExpanded]; with hidden -300 and expanded 0, a
            // requested top of -350 becomes -300 and 20 becomes 0.
            return Math.max(mTopHidden, Math.min(mTopExpanded, top));
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId)
        {
            // Only the drawer can be captured
            return child == mDrawer;
        }

        /**
         * Mirrors the drawer's live position into mDrawerTop and mDrawerBottom, which the shadow,
         * the alpha and the release logic read.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy)
        {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            mDrawerTop = top;
            mDrawerBottom = mDrawer.getMeasuredHeight() + top;
            // Redraw
            ViewCompat.postInvalidateOnAnimation(VideoDataFrameLayout.this);
            dispatchSlide();
        }

        @Override
        public void onViewDragStateChanged(int state)
        {
            // Fires at the end of both drags and settle animations; the toggle button, disabled by
            // setStateSmooth when hiding, is re-enabled here unless the drawer ended hidden.
            if (state == ViewDragHelper.STATE_IDLE)
            {
                dispatchSettled();
                if (getState() != ExpandableState.HIDDEN && mToggleButton != null)
                {
                    mToggleButton.setEnabled(true);
                }
            }

        }

        /**
         * Chooses the snap state when the finger lifts, and resets mAutoShow so only a release
         * that hides turns auto show off.
         */
        @Override
        public void onViewReleased(View releasedChild, float xVel, float yVel)
        {
            mAutoShow = true;
            // Positive y velocity is downward on screen, which pulls the drawer open; an upward
            // fling hides only if the list allows hiding and the drawer is already at or above its
            // collapsed top.
            if (Math.abs(yVel) > mMinimumVelocity)
            {
                // Animate into the next snap point determined by velocity
                if (yVel > 0)
                {
                    setStateSmooth(ExpandableState.EXPANDED, true);
                }
                else
                {
                    if (mCanHide && mDrawerTop <= mTopCollapsed)
                    {
                        // Hiding from a collapsed state disables auto show
                        mAutoShow = false;
                        setStateSmooth(ExpandableState.HIDDEN, true);
                    }
                    else
                    {
                        setStateSmooth(ExpandableState.COLLAPSED, true);
                    }
                }
            }
            else
            {
                // Animate into the next snap point determined by position
                int middle = (mTopExpanded + mTopCollapsed) / 2;
                // middleHidden is one third of the way from hidden to collapsed; with hidden -300,
                // collapsed -270 and expanded 0, middle is -135 and middleHidden is -290, so a top
                // of -100 expands, -295 hides when allowed, and -200 collapses.
                int middleHidden = (mTopHidden * 2 + mTopCollapsed) / 3;
                if (mDrawerTop > middle)
                {
                    setStateSmooth(ExpandableState.EXPANDED, false);
                }
                else if (mCanHide && mDrawerTop <= middleHidden)
                {
                    // Hiding from a collapsed state disables auto show
                    mAutoShow = false;
                    setStateSmooth(ExpandableState.HIDDEN, false);
                }
                else
                {
                    setStateSmooth(ExpandableState.COLLAPSED, false);
                }
            }
        }
    }

    public interface Listener
    {
        /**
         * Called while the drawer is sliding.
         *
         * @param offset
         *         Offset of the drawer top from its collapsed position, in pixels.
         */
        void onSlide(int offset);


        /**
         * Called when the drawer has settled.
         */
        void onSettle();
    }



    /* ************************************************************************************************************* */
    /* CONSTANTS                                                                                                     */
    /* ************************************************************************************************************* */

    /**
     * Minimum velocity that will be detected as a fling
     */
    private static final int MIN_FLING_VELOCITY = 400;

    /**
     * Scroll distance needed before the drawer is shown or hidden
     */
    private static final int MOVE_OFFSET = 10;



    /* ************************************************************************************************************* */
    /* ATTRIBUTES                                                                                                    */
    /* ************************************************************************************************************* */

    public int mDrawerBottom = 0;
    /**
     * Last known drawer top, updated by drag callbacks and setState; getOffset, dispatchSlide and
     * onViewReleased use it instead of querying the view.
     */
    public int mDrawerTop = 0;
    /**
     * Accumulated list scroll delta, kept within ±mMoveOffset by the scroll listener.
     */
    int mScrollD = 0;
    private boolean mChildrenCanceledTouch = false;
    /**
     * Set when a press wakes a hidden drawer; a quick tap then re-hides it, while any move or drag
     * clears it. The time, position and auto-show fields below are captured at that press.
     */
    private boolean mHideOnTouchUp = false;
    private long mHideOnTouchUpTime = 0;
    private long mHideOnTouchUpX = 0;
    private long mHideOnTouchUpY = 0;
    private long mHideOnTouchUpDist = 0;
    private boolean mHideOnTouchAutoShow = true;
    /**
     * True only while cancelChildViewTouch sends its synthetic cancel; during that window, cancel
     * and up in onInterceptTouchEvent leave the dragger alone.
     */
    private boolean mIsCancelingTouch;
    /**
     * When false, scrolling the list back up does not reveal the drawer; it is cleared when the
     * user hides the drawer by dragging.
     */
    private boolean mAutoShow = true;
    /**
     * Mirrors the last disallow-intercept request so dispatchTouchEvent can lift it temporarily.
     */
    private boolean mIsDisallowIntercept = false;
    /**
     * Set only by the list scroll listener; until the list has scrolled far enough, release
     * snapping never picks HIDDEN.
     */
    private boolean mCanHide = false;
    private int mResIdShadowDrawable;
    private Drawable mShadowDrawable;
    private ExpandableState mState = ExpandableState.COLLAPSED;
    private int mLastMotionX;
    private int mLastMotionY;
    private int mResIdToggleButton;
    /**
     * The three snap tops in this layout's coordinates, refreshed on every measure while a drawer
     * exists.
     */
    private int mTopHidden;
    private int mTopExpanded;
    private int mTopCollapsed;
    private int mDrawerLeft = 0;
    private int mHiddenHeight = 0;
    /**
     * Starts in dp and is scaled to pixels in init, unless an XML attribute overrides it.
     */
    private int mCollapsedHeight = 30;
    /**
     * Target top of the latest state request; getState uses it while an animation is settling.
     */
    private int mGoal;

    /**
     * True while touch events should be checked for a drag of the drawer
     */
    private boolean mShouldCheckForDrag = false;

    /**
     * Vertical distance accumulated by the current touch
     */
    private int mTotalDrag;

    /**
     * Fling threshold for onViewReleased: three times the platform minimum, so gentle flicks snap
     * by position instead.
     */
    private int mMinimumVelocity;
    /**
     * Pixel size of the list scroll dead zone before the drawer is shown or hidden.
     */
    private int mMoveOffset;

    /**
     * Minimum distance before a drag may be first detected
     */
    private int mTouchSlop;

    /**
     * The sliding view; it stays null when there are zero or more than two children, and getState
     * then reports UNDEFINED.
     */
    private View mDrawer;
    private View mToggleButton;
    private ScrollView mScrollView;
    private ViewDragHelper mDragger;
    private Listener mListener;
    private ListViewHelper mListViewHelper;



    /* ************************************************************************************************************* */
    /* OVERRIDDEN METHODS                                                                                            */
    /* ************************************************************************************************************* */

    public VideoDataFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Runs before XML children are added, so child-dependent setup waits for onFinishInflate.
        init(context, attrs);
    }

    public VideoDataFrameLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VideoDataFrameLayout(Context context)
    {
        this(context, null);
    }

    @Override
    public boolean shouldDelayChildPressedState()
    {
        // Delays children's pressed state, as for scrolling containers, so the start of a vertical
        // drag does not flash a pressed child.
        return true;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The toggle button id comes from an XML attribute; View.NO_ID or an id not found leaves
        // the button null, and every use is null-checked.
        mToggleButton = findViewById(mResIdToggleButton);
        if (mToggleButton != null)
        {
            mToggleButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Toggles only between EXPANDED and COLLAPSED; clicks while hidden or
                    // undefined do nothing.
                    if (getState() == ExpandableState.EXPANDED)
                    {
                        collapse();
                    }
                    else if (getState() == ExpandableState.COLLAPSED)
                    {
                        expand();
                    }
                }
            });
        }

        Resources res = getResources();
        if (res != null)
        {
            mShadowDrawable = ResourcesCompat.getDrawable(getResources(), mResIdShadowDrawable, null);
        }

        // Only a ScrollView is tracked; isScrollableViewUnder uses it to let an expanded drawer's
        // content scroll instead of dragging.
        findScrollView(this);

        // With two children the second one is the drawer, drawn above the first in a FrameLayout.
        int n = getChildCount();
        if (n == 1)
        {
            mDrawer = getChildAt(0);
        }
        else if (n == 2)
        {
            mDrawer = getChildAt(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Snap positions depend on an exact height, so wrap_content layouts fail fast here.
        if (widthMode != MeasureSpec.EXACTLY)
        {
            throw new IllegalStateException("Width must have an exact value or MATCH_PARENT");
        }
        if (heightMode != MeasureSpec.EXACTLY)
        {
            throw new IllegalStateException("Height must have an exact value or MATCH_PARENT");
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mDrawer != null)
        {
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            int h = mDrawer.getMeasuredHeight();
            // Hidden and collapsed leave mHiddenHeight and mCollapsedHeight pixels of the drawer
            // showing; with padding 0, drawer height 300 and collapsed height 30, the collapsed
            // top is -270.
            mTopHidden = mHiddenHeight + paddingTop - h;
            mTopExpanded = paddingTop;
            mTopCollapsed = mCollapsedHeight + paddingTop - h;
            mDrawerLeft = paddingLeft;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // FrameLayout lays the drawer out at its top, so each layout re-applies the state to move
        // it back to its snap position.
        super.onLayout(changed, l, t, r, b);
        // Sync state to computed location
        setState(mState);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        final int action = MotionEventCompat.getActionMasked(ev);
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        boolean handled = false;

        // Capture the event so the dragger can use it for drag or settle interpolation
        if (mDragger.getViewDragState() == ViewDragHelper.STATE_IDLE && (action == MotionEvent.ACTION_DOWN || mShouldCheckForDrag))
        {
            handled = mDragger.shouldInterceptTouchEvent(ev);
        }

        switch (action)
        {
            case MotionEvent.ACTION_DOWN: // Press
            {
                mChildrenCanceledTouch = false;
                // No new drag is considered while a settle animation is still running.
                mShouldCheckForDrag = (mDragger.getViewDragState() == ViewDragHelper.STATE_IDLE);
                mTotalDrag = 0;

                mLastMotionX = (int) ev.getRawX();
                mLastMotionY = (int) ev.getRawY();

                // Raw screen coordinates are tested against the drawer's global visible rect.
                if (mShouldCheckForDrag && getState() == ExpandableState.HIDDEN && isDrawerUnder((int) ev.getRawX(), (int) ev
                        .getRawY()))
                {
                    // If the current state is hidden and the drawer is touched, wake it up even if the
                    // touch is cancelled or interpreted as dragging or scroll.
                    mHideOnTouchUp = true;
                    mHideOnTouchAutoShow = mAutoShow;
                    mHideOnTouchUpTime = System.currentTimeMillis();
                    mHideOnTouchUpX = mLastMotionX;
                    mHideOnTouchUpY = mLastMotionY;
                    show();
                    cancelChildViewTouch();
                }
                break;
            }

            // Captures the drawer only after enough mostly vertical movement over it, so
            // horizontal gestures and taps still reach children.
            case MotionEvent.ACTION_MOVE: // Drag
            {
                if (mDragger.getViewDragState() == ViewDragHelper.STATE_IDLE)
                {
                    if (mShouldCheckForDrag && shouldStartDrag((int) ev.getRawX(), (int) ev.getRawY()))
                    {
                        final int x = (int) ev.getRawX();
                        final int y = (int) ev.getRawY();
                        final int dx = x - mLastMotionX;
                        final int dy = y - mLastMotionY;
                        final int adx = Math.abs(dx);
                        final int ady = Math.abs(dy);

                        mLastMotionX = x;
                        mLastMotionY = y;

                        // A mostly horizontal step resets the accumulated vertical distance, so
                        // diagonal swipes must become vertical again from zero.
                        if (adx >= ady)
                        {
                            mTotalDrag = 0;
                            handled = false;
                        }
                        else
                        {
                            // Check if dragging threshold was reached
                            mTotalDrag += ady;
                            // For example, with mTouchSlop 8, vertical steps of 3, 3 and 3 give
                            // totals 3, 6 and 9, so capture happens on the third step.
                            if (mTotalDrag < mTouchSlop)
                            {
                                handled = false;
                            }
                            else
                            {
                                mHideOnTouchUp = false;
                                // Capture needs a non-zero vertical step; the intercept then
                                // returns true and children lose the gesture.
                                if (dy != 0)
                                {
                                    mDragger.captureChildView(mDrawer, pointerId);
                                    handled = true;
                                }

                            }
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: // Cancel
            {
                mShouldCheckForDrag = false;
                // Skipped while this layout is sending its own synthetic cancel.
                if (!mIsCancelingTouch)
                {
                    mDragger.cancel();
                }
                handled = false;
                break;
            }

            case MotionEvent.ACTION_UP: // Release
            {
                if (mHideOnTouchUp)
                {
                    // A short tap on the woken-up drawer hides it again
                    float dx = ev.getRawX() - mHideOnTouchUpX;
                    float dy = ev.getRawY() - mHideOnTouchUpY;
                    float d = (float) Math.sqrt(dx * dx + dy * dy);
                    mLastMotionY = (int) ev.getRawY();
                    // A tap counts only if it ended within 2000 ms and moved less than
                    // mHideOnTouchUpDist; at density 3 that limit is 10 px, so a 6 by 8 px wobble
                    // (distance 10) keeps the drawer shown.
                    if (System.currentTimeMillis() - mHideOnTouchUpTime < 2000 && d < mHideOnTouchUpDist)
                    {
                        hide();
                        mAutoShow = mHideOnTouchAutoShow;
                    }
                    mHideOnTouchUp = false;
                }
                mShouldCheckForDrag = false;
                if (!mIsCancelingTouch)
                {
                    mDragger.cancel();
                }
                handled = false;
                break;
            }
        }

        return handled;
    }

    void cancelChildViewTouch()
    {
        // Runs at most once per gesture, because ACTION_DOWN resets mChildrenCanceledTouch.
        if (!mChildrenCanceledTouch)
        {
            mIsCancelingTouch = true;
            final long now = SystemClock.uptimeMillis();
            // One cancel event at (0,0) is sent to every child and then recycled, so no child
            // keeps a pressed state from the waking tap.
            final MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);

            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                getChildAt(i).dispatchTouchEvent(cancelEvent);
            }
            cancelEvent.recycle();
            mChildrenCanceledTouch = true;
            mIsCancelingTouch = false;
        }
    }

    private boolean shouldStartDrag(int x, int y)
    {
        // When expanded, a touch over a ScrollView that has content to scroll is left to that
        // ScrollView; in other states any touch on the drawer may drag it.
        return isEnabled() && (getState() != ExpandableState.EXPANDED || !isScrollableViewUnder(x, y)) && mDrawer != null && isDrawerUnder(x, y);
    }

    private boolean isDrawerUnder(int x, int y)
    {
        Rect bnds = new Rect();
        boolean hasVisibleRect = mDrawer.getGlobalVisibleRect(bnds);
        // The rect is half-open, and a drawer with no visible area never counts as touched.
        return hasVisibleRect && x >= (bnds.left) && x < (bnds.right) && y >= (bnds.top) && y < (bnds.bottom);
    }

    private boolean isScrollableViewUnder(int x, int y)
    {
        boolean result = false;
        if (mScrollView != null)
        {
            Rect bnds = new Rect();
            boolean hasVisibleRect = mScrollView.getGlobalVisibleRect(bnds);
            boolean touchedScroll = hasVisibleRect && x >= (bnds.left) && x < (bnds.right) && y >= (bnds.top) && y < (bnds.bottom);

            if (touchedScroll)
            {
                View child = mScrollView.getChildAt(0);
                // Scrollable only when the ScrollView's first child is taller than the ScrollView
                // itself.
                result = child != null && child.getHeight() > mScrollView.getHeight();
            }
        }

        return result;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean result;
        // A multi-pointer event lifts a child's disallow-intercept request for that one dispatch,
        // so onInterceptTouchEvent still runs, and the request is restored afterwards.
        if ((ev.getPointerCount() > 1) && mIsDisallowIntercept)
        {
            requestDisallowInterceptTouchEvent(false);
            result = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
        }
        else
        {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Feeds the helper only while a drag check is active, so it drives a captured drawer from
        // here when this view owns the gesture.
        if (mShouldCheckForDrag) mDragger.processTouchEvent(ev);

        int action = MotionEventCompat.getActionMasked(ev);
        if (action == MotionEvent.ACTION_UP)
        {
            // When the gesture ends on this view itself, the woken drawer is hidden on release
            // without the time and distance test used in onInterceptTouchEvent.
            if (mHideOnTouchUp)
            {
                hide();
                mHideOnTouchUp = false;
            }
        }
        else if (action == MotionEvent.ACTION_MOVE)
        {
            mHideOnTouchUp = false;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Children are drawn first, so the shadow strip, as wide as the layout, overlays content just
     * below the drawer bottom.
     */
    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        // draw the shadow below the drawer
        mShadowDrawable.setBounds(0, mDrawerBottom, getMeasuredWidth(), mDrawerBottom + mShadowDrawable.getIntrinsicHeight());
        mShadowDrawable.draw(canvas);
    }

    @Override
    public void computeScroll()
    {
        // Advances the helper's animation each frame and keeps posting frames until it finishes;
        // passing true makes the helper post its idle callback instead of calling it inline.
        boolean keepGoing = mDragger.continueSettling(true);
        if (keepGoing)
        {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }



    /* ************************************************************************************************************* */
    /* FUNCTIONNAL METHODS                                                                                           */
    /* ************************************************************************************************************* */

    public ExpandableState getState()
    {
        ExpandableState state;
        // Resolves the state from the animation goal while settling, from the real top while idle,
        // and from mState during a drag.
        if (mDrawer == null)
        {
            state = ExpandableState.UNDEFINED;
        }
        else
        {
            final int dragState = mDragger.getViewDragState();
            if (dragState == ViewDragHelper.STATE_SETTLING)
            {
                // Comparison order matters when tops coincide; if the collapsed height equals the
                // drawer height, the collapsed top equals the expanded top and EXPANDED is
                // reported.
                state = (mGoal == mTopExpanded) ? ExpandableState.EXPANDED : (mGoal == mTopCollapsed) ? ExpandableState.COLLAPSED :
                        (mGoal == mTopHidden) ? ExpandableState.HIDDEN : ExpandableState.UNDEFINED;
            }
            else if (dragState == ViewDragHelper.STATE_IDLE)
            {
                final int t = mDrawer.getTop();
                state = (t == mTopExpanded) ? ExpandableState.EXPANDED : (t == mTopCollapsed) ? ExpandableState.COLLAPSED :
                        (t == mTopHidden) ? ExpandableState.HIDDEN : ExpandableState.UNDEFINED;
            }
            else
            {
                state = mState;
            }
        }

        return state;
    }


    private void setState(ExpandableState state)
    {
        // Jumps without animation: any running settle is stopped, then the drawer is offset
        // straight to the goal.
        mDragger.abort();
        mState = state;
        if (state != ExpandableState.UNDEFINED)
        {
            // Enables the toggle for shown states but does not disable it for HIDDEN.
            if (state != ExpandableState.HIDDEN && mToggleButton != null)
            {
                mToggleButton.setEnabled(true);
            }

            mGoal = (state == ExpandableState.EXPANDED) ? mTopExpanded : (state == ExpandableState.HIDDEN) ?
                    mTopHidden : mTopCollapsed;
            if (mDrawer != null)
            {
                int dy = mGoal - mDrawer.getTop();
                // Listeners are notified only when the drawer actually moved, so repeated layouts
                // at the same position stay silent.
                if (dy != 0)
                {
                    int top = mGoal;
                    mDrawerTop = top;
                    mDrawerBottom = top + mDrawer.getMeasuredHeight();
                    mDrawer.offsetTopAndBottom(dy);
                    ViewCompat.postInvalidateOnAnimation(this);
                    dispatchSlide();
                    dispatchSettled();
                }
            }
        }
    }


    private void setStateSmooth(ExpandableState state, boolean useFlingVel)
    {
        mState = state;
        // mState is stored even when nothing can be animated, for example before a drawer exists.
        if (state == ExpandableState.UNDEFINED || mDrawer == null) return;

        if (state == ExpandableState.HIDDEN && mToggleButton != null)
        {
            mToggleButton.setEnabled(false);
        }

        int goal = (state == ExpandableState.EXPANDED) ? mTopExpanded : (state == ExpandableState.HIDDEN) ?
                mTopHidden : mTopCollapsed;

        // Skips starting an animation when the drawer is already heading to, or resting at, the
        // same top.
        boolean quick = false;
        if (mDragger.getViewDragState() == ViewDragHelper.STATE_SETTLING)
        {
            if (mGoal == goal) quick = true;
        }
        else
        {
            if (mDrawer.getTop() == goal) quick = true;
        }

        mGoal = goal;

        if (!quick)
        {
            // settleCapturedViewAt reuses the fling velocity and is valid only inside
            // onViewReleased; other callers slide the drawer explicitly. A true return means
            // frames are needed, and the invalidation starts computeScroll.
            if (useFlingVel ? mDragger.settleCapturedViewAt(mDrawerLeft, goal) : mDragger.smoothSlideViewTo(mDrawer, mDrawerLeft, goal))
            {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

    }


    public int getOffset()
    {
        // Positive when the drawer is below its collapsed top; with collapsed -270 and top 0 the
        // offset is 270.
        return mDrawerTop - mTopCollapsed;
    }


    private void dispatchSlide()
    {
        // Update the Alpha
        // At the hidden top the alpha is 0, also with a hidden height of 0.
        float alpha = mDrawerTop == mTopHidden ? 0 : 3f * (mDrawerTop - mTopHidden) / mHiddenHeight;
        // Fully opaque once the drawer is a third of mHiddenHeight above its hidden top; with
        // mHiddenHeight 90, a top 15 px above hidden gives 0.5. With mHiddenHeight 0, any top
        // above hidden divides by zero to infinity and is capped to 1.
        if (alpha > 1) alpha = 1;
        setAlpha(alpha);

        // Notify the listener
        if (mListener != null)
        {
            mListener.onSlide(mDrawerTop - mTopCollapsed);
        }
    }


    private void dispatchSettled()
    {
        if (mListener != null) mListener.onSettle();
    }


    public void setListener(Listener listener)
    {
        mListener = listener;
    }


    public void hide()
    {
        setStateSmooth(ExpandableState.HIDDEN, false);
    }


    public void show()
    {
        // Reveals a hidden drawer only as far as collapsed and never collapses one that is
        // expanded.
        if (getState() != ExpandableState.EXPANDED)
        {
            collapse();
        }
    }


    public void expand()
    {
        setStateSmooth(ExpandableState.EXPANDED, false);
    }


    public void collapse()
    {
        setStateSmooth(ExpandableState.COLLAPSED, false);
    }




    /**
     * Initialization method called in the constructor
     *
     * @param context
     *         Context in which this view is instantiate
     * @param attrs
     *         Attributes given to this view if it instantiated from an XML file
     */
    private void init(Context context, AttributeSet attrs)
    {
        // Check number of children
        int n = getChildCount();
        if (n > 2)
        {
            throw new RuntimeException("TopDrawer Layout cannot have more than 2 child elements");
        }

        final float density = getResources().getDisplayMetrics().density;
        // Fling thresholds are in dp; at density 2 the helper's minimum becomes 800.
        float minVel = (MIN_FLING_VELOCITY * density);

        // Integer compound assignment truncates; 30 dp at density 1.5 gives 45 px.
        mCollapsedHeight *= density;
        mHiddenHeight *= density;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Half the platform touch slop makes vertical drags start sooner.
        mTouchSlop = configuration.getScaledTouchSlop() / 2;
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity() * 3;
        mMoveOffset = (int) (MOVE_OFFSET * density);
        // Integer division of the float product gives a third of MOVE_OFFSET in pixels as the tap
        // tolerance.
        mHideOnTouchUpDist = (int) (MOVE_OFFSET * density / 3);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoDataFrameLayout);
        if (a != null)
        {
            // XML values override the scaled defaults.
            mCollapsedHeight = a.getDimensionPixelOffset(R.styleable.VideoDataFrameLayout_vdfCollapsedHeight, mCollapsedHeight);
            mHiddenHeight = a.getDimensionPixelOffset(R.styleable.VideoDataFrameLayout_vdfHiddenHeight, mHiddenHeight);
            mResIdToggleButton = a.getResourceId(R.styleable.VideoDataFrameLayout_vdfToggleButtonId, View.NO_ID);
            mResIdShadowDrawable = a.getResourceId(R.styleable.VideoDataFrameLayout_vdfTopShadow, -1);
            // An unknown or undefined initial state value falls back to COLLAPSED.
            int initStateVal = a.getInt(R.styleable.VideoDataFrameLayout_vdfInitialState, ExpandableState.COLLAPSED.getValue());
            mState = ExpandableState.getState(initStateVal);
            if (mState == ExpandableState.UNDEFINED) mState = ExpandableState.COLLAPSED;
            a.recycle();
        }

        // Setup gesture detection
        DragHelperCallback dragHelperCallback = new DragHelperCallback();
        // Sensitivity 1.0 keeps the helper's default touch slop; the callback sees only the drawer
        // as capturable.
        mDragger = ViewDragHelper.create(this, 1.f, dragHelperCallback);
        mDragger.setMinVelocity(minVel);

        // Without this, the layout could skip draw(), and the shadow would never be painted.
        setWillNotDraw(false);
    }


    /**
     * Looks through the view hierarchy for a ScrollView.
     *
     * @param viewGroup
     *         View group to be scanned
     */
    private void findScrollView(ViewGroup viewGroup)
    {
        // Depth-first search that does not descend into a found ScrollView; each later match
        // overwrites mScrollView, so the last one in traversal order is kept.
        if (viewGroup instanceof ScrollView)
        {
            mScrollView = (ScrollView) viewGroup;
        }
        else
        {
            for (int i = 0; i < viewGroup.getChildCount(); i++)
            {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup)
                {
                    findScrollView((ViewGroup) child);
                }
            }
        }
    }

    /**
     * Attach this to a list to show or hide the drawer as the list scrolls; it must be called on
     * the UI thread like the rest of this view.
     */
    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {

        public boolean shouldCheck = false;
        public int prevState = SCROLL_STATE_IDLE;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Reacts to a finger scroll and to a fling that directly follows one, but not to
            // programmatic scrolls.
            shouldCheck = scrollState == SCROLL_STATE_TOUCH_SCROLL || (scrollState == SCROLL_STATE_FLING && prevState == SCROLL_STATE_TOUCH_SCROLL);
            prevState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

            // Reuses one helper per list and replaces it when the listener is attached to a
            // different list.
            if (mListViewHelper == null || !mListViewHelper.isHelperForList(view))
                mListViewHelper = new ListViewHelper(view);

            int d = mListViewHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            int scroll = mListViewHelper.getScroll() - view.getPaddingTop();
            // Hiding is allowed only once the negated helper scroll exceeds the gap between
            // collapsed and hidden tops; with a 30 px gap a value of 31 allows it.
            mCanHide = (-scroll) > (mTopCollapsed - mTopHidden);

            final boolean isDragging = (mDragger.getViewDragState() == ViewDragHelper.STATE_DRAGGING);

            // Near the top the drawer is forced back into view, except while the user is dragging
            // it.
            if (!mCanHide)
            {
                // Show the drawer when we've reached the top
                if (!isDragging) show();
            }
            else
            {
                if (shouldCheck)
                {
                    // Clamping keeps reversal short; with mMoveOffset 30, deltas -20 and -15 reach
                    // -35, clamp to -30 and hide, then +25 and +40 reach 35, clamp to 30 and show.
                    mScrollD += d;
                    if (mScrollD > mMoveOffset)
                    {
                        // Scrolling up
                        mScrollD = mMoveOffset;
                        if (mAutoShow && !isDragging) show();
                    }
                    else if (mScrollD < -mMoveOffset)
                    {
                        // Hide when touch scrolling down only
                        mScrollD = -mMoveOffset;
                        if (!isDragging) hide();
                    }
                }
                else
                {
                    mScrollD = 0;
                }
            }
        }
    };

}
