/*
 * Lays out up to three children stacked vertically: a top panel, a content area and a bottom panel
 * that the user drags or flings between expanded, collapsed and hidden positions with
 * ViewDragHelper. onLayout derives the three anchor tops from the bottom panel's measured height
 * and a drag-handle height, then snaps the panel to the requested state. Each move, from a drag
 * callback or an instant state change, records the new top and slides the top panel off screen in
 * proportion once the bottom panel passes the collapsed anchor. It then runs a synchronous measure
 * and layout, so the content child fills the gap between the two panels. Touch interception
 * captures the bottom panel only for mostly vertical moves that start on it and not over a
 * scrollable ScrollView, and listeners hear each slide and each settle.
 */
package com.calnorix.toReorganize.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewGroupCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.calnorix.R;

/**
 * Children are identified only by index: 0 is the upper panel, 1 the content and 2 the lower
 * panel; any other index is neither measured nor laid out.
 */
public class VideoGroupLayout extends ViewGroup {

    // Fling velocity threshold, in dp/second
    private static final int MIN_FLING_VELOCITY = 400;
    /**
     * Height of the strip of the lower panel that stays visible when collapsed, used when the
     * drag-handle attribute is absent; at density 2 it becomes 300px.
     */
    private static final int DEFAULT_DRAG_HANDLE_HEIGHT = 150; // in dp

    private View mPanelUpper;
    /**
     * Offset of the upper panel below the top padding: 0 while the lower panel is at or above the
     * collapsed anchor, down to minus its full height when the lower panel is hidden.
     */
    public int mUpperPanelTop = 0;
    /**
     * Bottom edge of the upper panel in this view's coordinates, padding included; onMeasure sizes
     * the content child from it.
     */
    public int mUpperPanelBottom = 0;

    private View mContent;
    private View mPanelLower;
    /**
     * Bottom edge where onLayout places the lower panel; drags and setState keep it equal to top
     * plus measured height so a later layout pass does not undo a move.
     */
    public int mLowerPanelBottom = 0;
    /**
     * Current top of the lower panel; it sets the content child's height and the value passed to
     * onSlide.
     */
    public int mLowerPanelTop = 0;

    /**
     * Anchor tops computed in onLayout: expanded shows the whole lower panel, collapsed shows only
     * the drag handle, hidden puts its top at the bottom edge. With a 2000px height, an 800px
     * panel and a 300px handle they are 1200, 1700 and 2000.
     */
    private int mTopCollapsed;
    private int mTopExpanded;
    private int mTopHidden;
    /**
     * Target top of the last state change; getState reads it while the helper is settling.
     */
    private int mGoal;
    /**
     * Latch so the small-size hide and the later restore are each posted once per crossing of
     * mMinimumHeight.
     */
    private boolean mHasHiddenForSmallSize = false;
    /**
     * Placeholder in pixels until onFinishInflate loads the dimension resource.
     */
    private int mMinimumHeight = 1000;

    private ViewDragHelper mDragger;
    /**
     * Set during onLayout so requestLayout calls caused by child layout are swallowed.
     */
    private boolean mInLayout = false;
    /**
     * Makes onLayout recompute the anchors; set again on attach, detach and height changes.
     */
    private boolean mFirstLayout = true;
    /**
     * Left edge the lower panel is locked to during drags and settles.
     */
    private int mPanelLeft = 0;

    /**
     * Saved so dispatchSlide can re-measure synchronously with the last specs.
     */
    private int mWidthMeasureSpec;
    private int mHeightMeasureSpec;
    /**
     * Raised in onMeasure when either panel's measured height changes, so the next layout
     * recomputes the anchors.
     */
    private boolean mPanelHeightChanged = false;

    private Listener mListener;

    /**
     * 0 at or below the collapsed anchor, 1 at or above the expanded anchor, linear between.
     */
    private float mPanelPosition;
    /**
     * Pixels from the attribute, or -1 to use DEFAULT_DRAG_HANDLE_HEIGHT.
     */
    private int mDragHandleHeight = -1;
    private int mTotalHeight;
    private int mUpperPanelMeasuredHeight = 0;
    private int mLowerPanelMeasuredHeight = 0;

    /**
     * Damping for overscroll above the expanded anchor; it also sets how far that overscroll may
     * go before an automatic collapse.
     */
    private float mFriction = 0.5f;
    /**
     * Last requested state; init seeds it from the attribute and onLayout re-applies it after the
     * anchors change.
     */
    private ExpandableState mState = ExpandableState.COLLAPSED;
    private boolean mAllowContentDrag = true;
    private boolean mAllowOverscroll = true;
    /**
     * Id of a child whose clicks toggle between expanded and collapsed; View.NO_ID when unset.
     */
    private int mResIdToggleButton;
    /**
     * ScrollView found under this layout; touches over it do not start a panel drag while its
     * content is taller than it.
     */
    private ScrollView mScrollView;


    /**
     * No-op Listener, so callers can override just one callback.
     */
    public static class ListenerAdapter implements Listener{

        @Override
        public void onSlide(int offset) {
        }

        @Override
        public void onSettle() {}
    }

    public interface Listener{
        /**
         * Receives getHeight() minus the lower panel's top: 550 for a top of 1450 in a 2000px
         * view.
         */
        void onSlide(int offset);
        /**
         * Called when the drag helper goes idle, or directly after an instant jump.
         */
        void onSettle();
    }

    /**
     * Derives the state from where the panel is or is heading: the goal while settling, the actual
     * top while idle, and the last requested state while the user drags. An idle top between
     * anchors reports UNDEFINED, as does a missing lower panel.
     */
    public ExpandableState getState(){
        ExpandableState state;
        if (mPanelLower == null){
            state = ExpandableState.UNDEFINED;
        }else {
            int dragState = mDragger.getViewDragState();
            if(dragState == ViewDragHelper.STATE_SETTLING){
                state = mGoal == mTopExpanded ? ExpandableState.EXPANDED :
                        mGoal == mTopCollapsed ? ExpandableState.COLLAPSED :
                                mGoal == mTopHidden ? ExpandableState.HIDDEN :
                                        ExpandableState.UNDEFINED;
            }else {
                if (dragState == ViewDragHelper.STATE_IDLE){
                    int top = mPanelLower.getTop();
                    state =  top == mTopExpanded ? ExpandableState.EXPANDED :
                            top == mTopCollapsed ? ExpandableState.COLLAPSED :
                                    top == mTopHidden ? ExpandableState.HIDDEN :
                                            ExpandableState.UNDEFINED;

                }else {
                    state = mState;
                }

            }
        }

        return state;
    }

    /**
     * Jumps without animation and cancels any drag or settle. Listeners are notified only when the
     * panel actually moves, or slides when its recorded top was stale.
     */
    private void setState(ExpandableState state){
        mDragger.abort();
        mState = state;

        // UNDEFINED only cancels motion and leaves the panel where it is.
        if(state != ExpandableState.UNDEFINED){
            // Anything but EXPANDED or HIDDEN maps to the collapsed anchor.
            mGoal = state == ExpandableState.EXPANDED ? mTopExpanded :
                    state == ExpandableState.HIDDEN ? mTopHidden :
                            mTopCollapsed;

            if(mPanelLower != null){
                int delta = mGoal - mPanelLower.getTop();

                if(delta != 0){
                    mLowerPanelTop = mGoal;
                    // Same normalisation as the drag callback: with anchors 1200 and 1700, a goal
                    // of 1700 gives 0 and 1200 gives 1; hidden at 2000 gives -0.6 and is clamped
                    // to 0.
                    mPanelPosition = (float)(mTopCollapsed - mGoal) / (mTopCollapsed - mTopExpanded);
                    if(mPanelPosition > 1){
                        mPanelPosition = 1;
                    }else if(mPanelPosition < 0){
                        mPanelPosition = 0;
                    }

                    // Keeps onLayout's bottom in step with the jump; otherwise the next layout
                    // would put the panel back.
                    mLowerPanelBottom = mPanelLower.getMeasuredHeight() + mGoal;
                    mPanelLower.offsetTopAndBottom(delta);

                    //offset the upper panel
                    if (mPanelUpper != null) {
                        // Between expanded and collapsed the upper panel stays put; past collapsed
                        // it slides up by the fraction travelled toward hidden, so a top of 1850
                        // within 1700..2000 shifts it by half its height.
                        int panelTop = Math.max(mLowerPanelTop, mTopCollapsed);
                        final float percentage = (float) (panelTop - mTopCollapsed) / (mTopHidden - mTopCollapsed);
                        mUpperPanelTop = -(int) (mUpperPanelMeasuredHeight * percentage);
                        mUpperPanelBottom = mUpperPanelTop + mUpperPanelMeasuredHeight;

                        int upperDelta = mUpperPanelTop - mPanelUpper.getTop();
                        mPanelUpper.offsetTopAndBottom(upperDelta);
                    }
                    // A jump does not go through a settle, so dispatchSettled is called directly
                    // after dispatchSlide has resized the content.
                    ViewCompat.postInvalidateOnAnimation(this);
                    dispatchSlide();
                    dispatchSettled();
                }else if(mLowerPanelTop != mGoal){
                    // Already at the goal, but the content child was measured from a stale top.
                    mLowerPanelTop = mGoal;
                    dispatchSlide();
                }
            }
        }
    }

    /**
     * Animates the lower panel to the state's anchor. With fromVelocity the helper settles the
     * captured view using its release velocity, so that form belongs in onViewReleased; otherwise
     * it slides the panel from its current top. mState changes even for UNDEFINED or when no lower
     * panel exists.
     */
    private void setStateSmooth(ExpandableState state, boolean fromVelocity){
        boolean shouldMove = true;
        mState = state;
        if(state != ExpandableState.UNDEFINED && mPanelLower != null){
            // Undoes the INVISIBLE set by dispatchSettled after a hide, so the panel shows while
            // it moves.
            mPanelLower.setVisibility(VISIBLE);
            int goal = state == ExpandableState.EXPANDED ? mTopExpanded :
                    state == ExpandableState.HIDDEN ? mTopHidden :
                            mTopCollapsed;


            // Skips restarting when a settle already heads to this goal, or when the panel already
            // sits there; mGoal is updated either way.
            if (mDragger.getViewDragState() == ViewDragHelper.STATE_SETTLING){
                if(mGoal == goal){
                    shouldMove = false;
                }
            }else if(mPanelLower.getTop() == goal){
                shouldMove = false;
            }

            mGoal = goal;
            if(shouldMove){
                // Both calls return true while motion remains, and computeScroll then drives the
                // frames.
                boolean success = fromVelocity ? mDragger.settleCapturedViewAt(mPanelLeft, goal) : mDragger.smoothSlideViewTo(mPanelLower, mPanelLeft, goal);
                if (success){
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }
    }

    /**
     * Notifies the listener, then measures and lays this view out at once with the saved specs and
     * current bounds, so the content child gets the new gap within the same frame. The nested
     * onLayout finds the first-layout and height-changed flags cleared, so it neither recomputes
     * the anchors nor calls setState again.
     */
    private void dispatchSlide(){
        if(mListener != null){
            mListener.onSlide(getHeight() - mLowerPanelTop);
        }

        // Needed because measure skips onMeasure when the specs are unchanged and no layout was
        // requested.
        forceLayout();
        measure(mWidthMeasureSpec, mHeightMeasureSpec);
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * A hidden panel becomes INVISIBLE so it is not drawn; setStateSmooth makes it visible again.
     */
    private void dispatchSettled(){
        if(mState == ExpandableState.HIDDEN){
            mPanelLower.setVisibility(INVISIBLE);
        }
        if(mListener != null){
            mListener.onSettle();
        }
    }

    public void setListener(Listener listener){
        this.mListener = listener;
    }

    public void expand(){
        setStateSmooth(ExpandableState.EXPANDED, false);
    }

    /**
     * Always animates to the collapsed anchor, which reveals the handle from HIDDEN and lowers the
     * panel from EXPANDED.
     */
    public void showOrCollapse(){
        setStateSmooth(ExpandableState.COLLAPSED, false);
    }

    /**
     * From HIDDEN this does nothing, so collapse never reveals a hidden panel.
     */
    public void collapse(){
        if(getState() != ExpandableState.HIDDEN){
            showOrCollapse();
        }
    }

    /**
     * From EXPANDED this does nothing, so show never lowers an open panel.
     */
    public void show(){
        if(getState() != ExpandableState.EXPANDED){
            showOrCollapse();
        }
    }

    public void hide(){
        setStateSmooth(ExpandableState.HIDDEN, false);
    }

    /**
     * Makes child pressed states wait briefly, in case the touch turns into a panel drag.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }

    public VideoGroupLayout(Context context) {
        this(context, null);
    }

    public VideoGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoGroupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Controls the drags of the lower panel.
     */
    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the lower panel can be captured; drags that start on other children are ignored
            // by the helper.
            return child == mPanelLower;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // Mirrors setState's bookkeeping for each drag or settle step, then relays out through
            // dispatchSlide.
            mLowerPanelTop = top;
            mPanelPosition = (float)(mTopCollapsed - top) / (mTopCollapsed - mTopExpanded);
            if(mPanelPosition > 1){
                mPanelPosition = 1;
            }else if(mPanelPosition < 0){
                mPanelPosition = 0;
            }
            mLowerPanelBottom = mPanelLower.getMeasuredHeight() + top;

            //offset the upper panel
            if (mPanelUpper != null) {
                int panelTop = Math.max(mLowerPanelTop, mTopCollapsed);
                final float percentage = (float) (panelTop - mTopCollapsed) / (mTopHidden - mTopCollapsed);
                mUpperPanelTop = -(int) (mUpperPanelMeasuredHeight * percentage);
                mUpperPanelBottom = mUpperPanelTop + mUpperPanelMeasuredHeight;

                int upperDelta = mUpperPanelTop - mPanelUpper.getTop();
                mPanelUpper.offsetTopAndBottom(upperDelta);
            }

            ViewCompat.postInvalidateOnAnimation(VideoGroupLayout.this);
            dispatchSlide();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal motion is discarded; the panel stays on its laid-out left edge.
            return mPanelLeft;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // At or below the expanded anchor the panel may move down only to the collapsed
            // anchor, so drags never reach hidden. Above expanded, upward moves are damped by the
            // overscroll rules and downward moves pass unchanged.
            int topBound;

            if(top < mTopExpanded) {
                if(dy <= 0){
                    // With the default friction of 0.5 this is 0.75.
                    float dropRatio = 1.f - 0.5f * mFriction;
                    int measuredHeight = child.getMeasuredHeight();
                    if(mAllowOverscroll && measuredHeight < mTotalHeight){
                        // Overscroll room is the space above the panel scaled by dropRatio: a
                        // 2000px view with an 800px panel allows 900px.
                        int maxDrop = (int) ((mTotalHeight - measuredHeight) * dropRatio);
                        // top already includes dy, so this is how far above expanded the panel was
                        // before this step.
                        int drop = mTopExpanded - top + dy;

                        // At 225px above expanded, prop is 0.25, its root 0.5, times friction
                        // 0.25; the step becomes top - dy*0.25, so a 40px upward move travels
                        // 30px. Resistance grows with distance.
                        float prop = (float)drop / maxDrop;
                        // Past the allowance an animated collapse starts and the panel is pinned
                        // at expanded for this step.
                        if(prop >= 1){
                            setStateSmooth(ExpandableState.COLLAPSED, false);
                            topBound = mTopExpanded;
                        }else {
                            // prop is 0 on the first step above expanded, so that step is
                            // undamped.
                            if(prop <= 0){
                                prop = 0;
                            }else {
                                prop = (float) Math.sqrt(prop);
                            }
                            prop *= mFriction;
                            // Never above the top of this view.
                            topBound = Math.max((int) (top - dy * prop), 0);
                        }
                    }else {
                        // Without overscroll, or when the panel is as tall as the view, the top
                        // stops at expanded.
                        topBound = mTopExpanded;
                    }
                }else {
                    topBound = top;
                }
            }else {
                topBound = Math.min(mTopCollapsed, top);
            }

            return topBound;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Runs whenever the helper goes idle, whether a settle has finished or a drag has
            // ended without one.
            if (state == ViewDragHelper.STATE_IDLE) {
                dispatchSettled();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Fast releases follow the fling: down collapses and up expands, but a panel above
            // expanded slides back without the upward velocity. Slow releases pick a side of the
            // midpoint between expanded and collapsed: with anchors 1200 and 1700, a top of 1500
            // collapses and 1400 or 1450 expands.
            if(Math.abs(yvel) > mMinimumVelocity){
                if(yvel > 0){
                    setStateSmooth(ExpandableState.COLLAPSED, true);
                }else {
                    if(mLowerPanelTop < mTopExpanded){
                        setStateSmooth(ExpandableState.EXPANDED, false);
                    }else {
                        setStateSmooth(ExpandableState.EXPANDED, true);
                    }
                }
            }else {
                int middle = (mTopExpanded + mTopCollapsed) / 2;
                if(mLowerPanelTop > middle){
                    setStateSmooth(ExpandableState.COLLAPSED, false);
                }else {
                    setStateSmooth(ExpandableState.EXPANDED, true);
                }
            }
        }
    }

    /**
     * Three times the platform's scaled minimum fling velocity; onViewReleased treats faster
     * vertical releases as flings.
     */
    private int mMinimumVelocity;

    private void init(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VideoGroupLayout);
        mDragHandleHeight = ta.getDimensionPixelOffset(R.styleable.VideoGroupLayout_vglDragHandleHeight, -1);
        mResIdToggleButton = ta.getResourceId(R.styleable.VideoGroupLayout_vglOpenToggle, View.NO_ID);
        mFriction = ta.getFloat(R.styleable.VideoGroupLayout_vglPanelFriction, mFriction);
        mAllowContentDrag = ta.getBoolean(R.styleable.VideoGroupLayout_vglContentDrag, mAllowContentDrag);
        mAllowOverscroll = ta.getBoolean(R.styleable.VideoGroupLayout_vglOverscroll, mAllowOverscroll);

        // Missing or unmatched values fall back to COLLAPSED, since UNDEFINED has no anchor to lay
        // out to.
        int initState = ta.getInt(R.styleable.VideoGroupLayout_vglInitialState, ExpandableState.COLLAPSED.getValue());
        mState = ExpandableState.getState(initState);
        if(mState == ExpandableState.UNDEFINED){
            mState = ExpandableState.COLLAPSED;
        }
        ta.recycle();

        final int childCount = getChildCount();
        if (childCount > 3 ) {
            throw new RuntimeException("BottomHidingPanelLayout cannot have more than 3 child elements");
        }

        final ViewConfiguration vc = ViewConfiguration.get(context);
        // Half the system slop, so vertical drags on the panel are claimed sooner than the
        // default.
        mTouchSlop = (vc.getScaledTouchSlop()) / 2;

        mMinimumVelocity = vc.getScaledMinimumFlingVelocity() * 3;

        final float density = getResources().getDisplayMetrics().density;
        // 400dp/s, 800px/s at density 2; the helper reports release velocities below this to
        // onViewReleased as zero.
        final float minVel = MIN_FLING_VELOCITY * density;

        DragHelperCallback dragHelperCallback = new DragHelperCallback();
        // Sensitivity 1.0 keeps the platform's default touch slop inside the helper.
        mDragger = ViewDragHelper.create(this, 1.f, dragHelperCallback);
        mDragger.setMinVelocity(minVel);

        ViewGroupCompat.setMotionEventSplittingEnabled(this, true);
        // Lets this group draw itself instead of being skipped as a pure container.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // With NO_ID the lookup returns null and no toggle is wired.
        View toggleButton = findViewById(mResIdToggleButton);
        if(toggleButton != null){
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles based on getState, so a click during a drag acts on the last
                    // requested state.
                    if(getState() == ExpandableState.EXPANDED){
                        collapse();
                    }else {
                        expand();
                    }
                }
            });
        }

        mMinimumHeight = getResources().getDimensionPixelSize(R.dimen.player_content_minimum_height);
        // Searched once after inflation; a ScrollView added later is not seen.
        findScrollView(this);
    }

    /**
     * Depth-first. A ScrollView's own descendants are not searched, and when several exist the
     * last one visited is kept.
     */
    private void findScrollView(ViewGroup viewGroup) {

        if(viewGroup instanceof ScrollView){
            mScrollView = (ScrollView) viewGroup;
        }else {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if(child instanceof ViewGroup){
                    findScrollView((ViewGroup) child);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Anchors are recomputed on the next layout after an attach, a detach or a height change.
        mFirstLayout = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mFirstLayout = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(h != oldh){
            mFirstLayout =  true;
        }
    }

    /**
     * Requires an exact width and height, stores the specs for dispatchSlide and measures each
     * child by its index.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        if(widthMode != MeasureSpec.EXACTLY){
            throw new IllegalStateException("Width must have an exact value or MATCH_PARENT");
        }

        if(heightMode != MeasureSpec.EXACTLY){
            throw new IllegalStateException("Height must have an exact value or MATCH_PARENT");
        }
        final int childCount = getChildCount();

        int layoutHeight = heightSize - paddingTop - paddingBottom;
        int layoutWidth = widthSize - paddingLeft - paddingRight;

        // Dropping below mMinimumHeight hides the panel once, and growing back restores the
        // collapsed state once. Both are posted with a short delay so the instant setState, which
        // relays out, runs outside this measure pass.
        if(layoutHeight < mMinimumHeight){
            if(!mHasHiddenForSmallSize){
                mHasHiddenForSmallSize = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mState != ExpandableState.HIDDEN){
                            setState(ExpandableState.HIDDEN);
                        }
                    }
                }, 10);
            }
        }else if(mHasHiddenForSmallSize){
            mHasHiddenForSmallSize = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mState != ExpandableState.COLLAPSED){
                        setState(ExpandableState.COLLAPSED);
                    }
                }
            }, 10);
        }

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            if (i == 0) {
                //upper panel, the height is fixed
                int childWidthSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
                // Upper panel: full width, wrap-content height bounded by this view's spec.
                int drawerHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT);

                child.measure(childWidthSpec, drawerHeightSpec);
                final int panelHeight = child.getMeasuredHeight();
                if (panelHeight != mUpperPanelMeasuredHeight) {
                    mPanelHeightChanged = true;
                    mUpperPanelMeasuredHeight = panelHeight;
                }

            } else if(i == 1) {
                //content panel
                int childWidthSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
                // Content gets exactly the gap from the upper panel's bottom to the lower panel's
                // top, taken from the last layout or move; for example 1450 - 400 = 1050.
                int childHeightSpec = MeasureSpec.makeMeasureSpec(mLowerPanelTop - mUpperPanelBottom, MeasureSpec.EXACTLY);
                child.measure(childWidthSpec, childHeightSpec);

            }else if(i == 2){
                //lower panel , the height is flexible
                int childWidthSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
                int margin = 0;
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // The top margin shrinks the height available to the lower panel, along with the
                // padding.
                if (lp instanceof MarginLayoutParams) {
                    margin = ((MarginLayoutParams) lp).topMargin;
                }
                int drawerHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                        paddingTop + paddingBottom + margin, LayoutParams.WRAP_CONTENT);
                child.measure(childWidthSpec, drawerHeightSpec);
                final int panelHeight = child.getMeasuredHeight();
                if (panelHeight != mLowerPanelMeasuredHeight) {
                    mPanelHeightChanged = true;
                    mLowerPanelMeasuredHeight = panelHeight;
                }

            }
        }
        // Always takes the exact size it was given.
        setMeasuredDimension(widthSize, heightSize);
    }


    /**
     * Places each child by index: the upper panel at its slide offset under the top padding, the
     * content directly beneath it, and the lower panel ending at mLowerPanelBottom. On a first
     * layout, a newly present lower panel or a panel height change, the anchors are recomputed and
     * the requested state is re-applied once layout ends.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mInLayout = true;

        boolean stateChanged = false;

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingLower = getPaddingBottom();

        mTotalHeight = b - t;
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (i == 0) {
                if (child.getVisibility() == GONE) {
                    mPanelUpper = null;
                    // Without an upper panel, the content starts at the top padding.
                    mUpperPanelBottom = paddingTop;
                } else {
                    mPanelUpper = child;

                    int childTop = paddingTop + mUpperPanelTop;
                    int childBottom = childTop + mUpperPanelMeasuredHeight;
                    int childLeft = paddingLeft;
                    int childRight = childLeft + child.getMeasuredWidth();

                    //position
                    child.layout(childLeft, childTop, childRight, childBottom);
                    mUpperPanelBottom = childBottom;
                }
            } else if (i == 1) {
                if (child.getVisibility() == GONE) {
                    mContent = null;
                } else {
                    mContent = child;

                    // mUpperPanelBottom already includes the top padding.
                    int childTop = mUpperPanelBottom;
                    int childBottom = childTop + child.getMeasuredHeight();
                    int childLeft = paddingLeft;
                    int childRight = childLeft + child.getMeasuredWidth();
                    child.layout(childLeft, childTop, childRight, childBottom);
                }
            } else if (i == 2) {
                // lower panel
                if (child.getVisibility() == GONE) {
                    mPanelLower = null;
                } else {
                    // A lower panel appearing, for the first time or after GONE, counts as a
                    // change and forces the anchors to be recomputed.
                    if (mPanelLower == null) {
                        changed = true;
                    }
                    mPanelLower = child;

                    // TODO: shall we be clever and set the correct height from
                    // the beginning?
                    if (mFirstLayout || changed || mPanelHeightChanged) {
                        // Starts fully expanded at the bottom edge; setState at the end moves it
                        // to the requested anchor.
                        mLowerPanelBottom = mTotalHeight - paddingLower;
                        mPanelPosition = 1.0f;
                    }

                    int childBottom = mLowerPanelBottom;
                    int childTop = childBottom - mLowerPanelMeasuredHeight;
                    int childLeft = paddingLeft;
                    int childRight = childLeft + child.getMeasuredWidth();

                    child.layout(childLeft, childTop, childRight, childBottom);

                    mPanelLeft = childLeft;

                    if ((mFirstLayout || changed || mPanelHeightChanged)) {
                        final float density = getResources().getDisplayMetrics().density;
                        // The attribute value in pixels wins; otherwise 150dp is scaled by
                        // density.
                        final int dragHandleHeightInPx = mDragHandleHeight != -1 ? mDragHandleHeight :
                                (int) (DEFAULT_DRAG_HANDLE_HEIGHT * density);
                        mLowerPanelBottom = mTotalHeight - paddingLower;
                        mTopExpanded = mLowerPanelBottom - mLowerPanelMeasuredHeight;
                        // Equals the bottom edge minus the handle height.
                        mTopCollapsed = (mTopExpanded + mLowerPanelMeasuredHeight - dragHandleHeightInPx);
                        // Equals the bottom edge, so a hidden panel lies entirely below the view.
                        mTopHidden = mTopExpanded + mLowerPanelMeasuredHeight;
                        stateChanged = true;
                    }

                    // Cleared only here, so while the lower panel is GONE these flags persist
                    // until it returns.
                    mPanelHeightChanged = false;
                    mFirstLayout = false;
                }
            }
        }
        mInLayout = false;

        // Applied after mInLayout is cleared; the instant jump relays out through dispatchSlide.
        if (stateChanged) {
            setState(mState);
        }
    }

    @Override
    public void requestLayout() {
        // Ignored while onLayout runs, so positioning children does not queue another pass.
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    /**
     * Vertical distance accumulated since the last mostly horizontal move; it is compared with
     * mTouchSlop before capturing.
     */
    private int mTotalDrag;
    private int mTouchSlop;
    private int mLastMotionX;
    private int mLastMotionY;
    /**
     * True from an ACTION_DOWN that found the helper idle until UP or CANCEL; it gates
     * interception checks and onTouchEvent forwarding.
     */
    private boolean mShouldCheckForDrag = false;

    /**
     * Lets ViewDragHelper judge DOWN events, and later ones while checking and idle; for MOVE
     * events it also runs its own test and captures the lower panel directly.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        boolean doDrag = false;


        if (mDragger.getViewDragState() == ViewDragHelper.STATE_IDLE
                && (action == MotionEvent.ACTION_DOWN || mShouldCheckForDrag)) {
            doDrag = mDragger.shouldInterceptTouchEvent(ev);
        }

        if (action == MotionEvent.ACTION_DOWN) {
            // DOWN resets the tracking and arms the check only if no settle is in progress.
            mShouldCheckForDrag = mDragger.getViewDragState() == ViewDragHelper.STATE_IDLE;
            mTotalDrag = 0;
            mLastMotionX = (int) ev.getRawX();
            mLastMotionY = (int) ev.getRawY();
        } else {
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                // The gesture is over; drop any helper tracking and leave the event to the
                // children.
                mShouldCheckForDrag = false;
                mDragger.cancel();

                return false;
            }

            if (action == MotionEvent.ACTION_MOVE
                    && ViewDragHelper.STATE_IDLE == mDragger.getViewDragState() && mShouldCheckForDrag
                    && shouldStartDrag((int) ev.getRawX(), (int) ev.getRawY())) {
                int nextX = (int)ev.getRawX();
                int nextY = (int)ev.getRawY();

                final int previousX = mLastMotionX;
                final int previousY = mLastMotionY;

                //let the parent handle the horizontal drags
                final int deltaX = nextX - previousX;
                final int deltaY = nextY - previousY;
                final int absDeltaX = Math.abs(deltaX);
                final int absDeltaY = Math.abs(deltaY);

                mLastMotionX = nextX;
                mLastMotionY = nextY;
                // A move at least as horizontal as it is vertical resets the count and is not
                // intercepted; for example (10, -6) is left alone.
                if(absDeltaX >= absDeltaY){
                    mTotalDrag = 0;
                    return false;
                }
                mTotalDrag += absDeltaY;
                // Small vertical steps add up: with a slop of 8, moves of 3, 3 and 3 capture on
                // the third.
                if(mTotalDrag < mTouchSlop){
                    return false;
                }
                if(deltaY != 0){
                    // Claims the panel for this pointer and intercepts, so the rest of the gesture
                    // goes to onTouchEvent.
                    mDragger.captureChildView(mPanelLower, pointerId);
                    return true;
                }
            }
        }
        return doDrag;
    }

    /**
     * True only when enabled, not over a ScrollView that can scroll, and when the raw touch point
     * lies inside the lower panel's global visible rectangle, left and top inclusive and right and
     * bottom exclusive.
     */
    private boolean shouldStartDrag(int rawX, int rawY){
        boolean result = false;
        if(!isEnabled()){
            return result;
        }
        boolean isDraggable = !isScrollableViewUnder(rawX, rawY);

        int localX = rawX;

        View view = isDraggable ? mPanelLower : null;

        if(view != null){
            int localY = rawY;

            Rect rect = new Rect();
            boolean gotRect = view.getGlobalVisibleRect(rect);

            return gotRect && localX >= rect.left && localX < rect.right &&
                    localY >= rect.top && localY < rect.bottom;
        }

        return result;
    }

    /**
     * True when the raw point lies inside the ScrollView's visible rectangle and its first child
     * is taller than the ScrollView; an empty ScrollView counts as not scrollable.
     */
    private boolean isScrollableViewUnder(int rawX, int rawY){
        boolean canScroll = false;
        if(mScrollView != null){
            int localX = rawX;
            int localY = rawY;

            Rect rect = new Rect();
            boolean gotRect = mScrollView.getGlobalVisibleRect(rect);

            boolean touchedScroll = gotRect && localX >= rect.left && localX < rect.right &&
                    localY >= rect.top && localY < rect.bottom;
            if(touchedScroll){
                View child = mScrollView.getChildAt(0);
                canScroll = (child != null ? child.getHeight() : 0)> mScrollView.getHeight() ;
            }
        }
        return canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Feeds the helper only while a gesture is being checked, so it can follow the captured
        // panel; the return value comes from the base View.
        if(mShouldCheckForDrag){
            mDragger.processTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Each child is drawn between save and restore, so a clip never leaks into the next child.
        // The content child's clip spans its own left, top and right edges down to the lower
        // panel's bottom.
        final int save = canvas.save(Canvas.CLIP_SAVE_FLAG);
        boolean result;
        if(child == mContent){
            if (mPanelLower != null) {
                int bottom = mPanelLower.getBottom();
                // Clip against the slider; no sense drawing what will immediately
                // be covered.
                Rect rect = new Rect(
                        mContent.getLeft(),
                        mContent.getTop(),
                        mContent.getRight(),
                        bottom
                );
                canvas.clipRect(rect);
            }
            result = super.drawChild(canvas, child, drawingTime);
        }else {
            result = super.drawChild(canvas, child, drawingTime);
        }

        canvas.restoreToCount(save);

        return result;
    }

    @Override
    public void computeScroll() {
        // Advances a settle one frame per draw and asks for another frame while it continues;
        // passing true makes the helper post its idle change instead of calling it during drawing.
        boolean keepGoing = mDragger.continueSettling(true);
        if(keepGoing){
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children must carry MarginLayoutParams so onMeasure can read the lower panel's top
        // margin.
        return p instanceof MarginLayoutParams
                && super.checkLayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams
                ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default params only supply margins; onMeasure ignores their width and height.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
    }
}
