// Stand-in for HListView: adapter item views as direct children laid out left to right, off-screen ones recycled.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * No header or footer views are supported here, unlike the library's HListView, which offers
 * addHeaderView and addFooterView.
 */
public class HListView extends AbsHListView {

    /** Left edge of the first child, kept across layouts. */
    private int mFirstLeft;
    private int mSelectedPosition = INVALID_POSITION;
    /** Detached item views handed back to the adapter as convert views. */
    private final ArrayList<View> mScrapViews = new ArrayList<>();

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFirstLeft = getPaddingLeft();
    }

    /**
     * Puts the item at position at the left edge (as far as the end of the list allows).
     */
    @Override
    public void setSelection(int position) {
        if (mAdapter == null) {
            return;
        }
        stopFling();
        mSelectedPosition = position;
        mFirstPosition = position;
        mFirstLeft = getPaddingLeft();
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        int index = mSelectedPosition - mFirstPosition;
        return (index >= 0 && index < getChildCount()) ? getChildAt(index) : null;
    }

    @Override
    protected void resetList() {
        removeAllViewsInLayout();
        mScrapViews.clear();
        mFirstPosition = 0;
        mFirstLeft = getPaddingLeft();
        mSelectedPosition = INVALID_POSITION;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if ((widthMode == MeasureSpec.UNSPECIFIED || heightMode != MeasureSpec.EXACTLY) && getCount() > 0) {
            // The first item gives the size when the spec leaves it open.
            View child = obtainView(0);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = (lp != null && lp.height >= 0)
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childWidthSpec = (lp != null && lp.width >= 0)
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                width = child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                int childHeight = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
                height = heightMode == MeasureSpec.AT_MOST ? Math.min(childHeight, height) : childHeight;
            }
            recycle(child);
        } else if (getCount() == 0) {
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                width = getPaddingLeft() + getPaddingRight();
            }
            if (heightMode != MeasureSpec.EXACTLY) {
                height = getPaddingTop() + getPaddingBottom();
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutChildren();
        invokeOnScroll();
    }

    /**
     * Rebinds the items in view from mFirstPosition/mFirstLeft, e.g. after a data change.
     */
    private void layoutChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            recycle(getChildAt(i));
        }
        removeAllViewsInLayout();

        int count = getCount();
        if (count == 0) {
            mFirstPosition = 0;
            mFirstLeft = getPaddingLeft();
            return;
        }
        mFirstPosition = Math.max(0, Math.min(mFirstPosition, count - 1));
        addItemView(mFirstPosition, mFirstLeft, true, 0);
        fill();
    }

    /**
     * Moves at most one list width per step, so only about a screenful of items is attached.
     */
    @Override
    protected int scrollChildrenBy(int dx) {
        int moved = 0;
        int maxStep = Math.max(1, getWidth());
        while (getChildCount() > 0 && moved != dx) {
            int step = Math.max(-maxStep, Math.min(maxStep, dx - moved));
            offsetChildren(step);
            int stepMoved = step + fill();
            moved += stepMoved;
            if (stepMoved != step) {
                break;
            }
        }
        if (moved != 0) {
            invalidate();
            invokeOnScroll();
        }
        return moved;
    }

    /**
     * Adds items until both edges are covered, keeps the ends of the list from moving inside the
     * padding, drops items out of view, and returns the shift made to keep the ends in place.
     */
    private int fill() {
        int count = getCount();
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        int correction = 0;

        fillRight(end, count);
        fillLeft(start);

        View last = getChildAt(getChildCount() - 1);
        if (mFirstPosition + getChildCount() == count && last.getRight() < end) {
            int shift = end - last.getRight();
            offsetChildren(shift);
            correction += shift;
            fillLeft(start);
        }
        View first = getChildAt(0);
        if (mFirstPosition == 0 && first.getLeft() > start) {
            int shift = start - first.getLeft();
            offsetChildren(shift);
            correction += shift;
            fillRight(end, count);
        }

        while (getChildCount() > 1 && getChildAt(0).getRight() <= start) {
            View child = getChildAt(0);
            recycle(child);
            removeViewInLayout(child);
            mFirstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= end) {
            View child = getChildAt(getChildCount() - 1);
            recycle(child);
            removeViewInLayout(child);
        }
        mFirstLeft = getChildAt(0).getLeft();
        return correction;
    }

    private void fillRight(int end, int count) {
        View last = getChildAt(getChildCount() - 1);
        while (last.getRight() < end && mFirstPosition + getChildCount() < count) {
            last = addItemView(mFirstPosition + getChildCount(), last.getRight(), true, getChildCount());
        }
    }

    private void fillLeft(int start) {
        View first = getChildAt(0);
        while (first.getLeft() > start && mFirstPosition > 0) {
            mFirstPosition--;
            first = addItemView(mFirstPosition, first.getLeft(), false, 0);
        }
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
    }

    /**
     * Views are reused only when the adapter has a single view type.
     */
    private void recycle(View child) {
        // Views from adapters with several view types are dropped here, not reused; the library's
        // recycler keeps a scrap list per view type and reuses those views too.
        if (mAdapter != null && mAdapter.getViewTypeCount() == 1) {
            mScrapViews.add(child);
        }
    }

    private View obtainView(int position) {
        View convertView = null;
        if (mAdapter.getViewTypeCount() == 1 && !mScrapViews.isEmpty()) {
            convertView = mScrapViews.remove(mScrapViews.size() - 1);
        }
        return mAdapter.getView(position, convertView, this);
    }

    /**
     * Adds the item view with its left edge (toRight) or right edge at edge.
     */
    private View addItemView(int position, int edge, boolean toRight, int index) {
        View child = obtainView(position);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        addViewInLayout(child, index, lp, true);

        int innerWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        int widthSpec;
        if (lp.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int heightSpec;
        if (lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);

        int width = child.getMeasuredWidth();
        // Items sit edge to edge here; the library's HListView can draw a divider between items,
        // with a width set by its divider attributes.
        int left = toRight ? edge : edge - width;
        int top = getPaddingTop();
        child.layout(left, top, left + width, top + child.getMeasuredHeight());
        return child;
    }
}
