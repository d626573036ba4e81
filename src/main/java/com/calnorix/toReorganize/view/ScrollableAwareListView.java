/*
 * Turns each scroll callback into an up or down event. init creates a ListViewHelper that tracks
 * the content's offset, and the installed scroll listener asks it for the change since the last
 * callback and passes only the sign on to the registered OnDetectScrollListener. All three
 * constructors run init.
 */
package com.calnorix.toReorganize.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports the direction in which its content scrolls. It installs its own scroll
 * listener.
 */
public class ScrollableAwareListView extends ListView {

    public interface OnDetectScrollListener {
        void onUpScrolling();

        void onDownScrolling();
    }

    private OnDetectScrollListener mOnDetectScrollListener;
    private ListViewHelper mListViewHelper;

    public ScrollableAwareListView(Context context) {
        super(context);
        init();
    }

    public ScrollableAwareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollableAwareListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // There are no children yet, so the helper's starting offset is the top padding.
        mListViewHelper = new ListViewHelper(this);
        // Calling setOnScrollListener again replaces this listener and stops direction reports.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every move is reported; the listener ignores repeats in the same direction.
                int d = mListViewHelper.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // A zero change sends nothing, though the helper still records the new offset.
                if (mOnDetectScrollListener == null || d == 0) {
                    return;
                }
                // If the first row's top goes from 0 to -40, d is -40, which means the content
                // moved toward the end, so onDownScrolling is called.
                if (d < 0) {
                    mOnDetectScrollListener.onDownScrolling();
                } else {
                    mOnDetectScrollListener.onUpScrolling();
                }
            }
        });
    }

    /**
     * Null stops the reports, but the helper keeps tracking the offset.
     */
    public void setOnDetectScrollListener(OnDetectScrollListener listener) {
        mOnDetectScrollListener = listener;
    }
}
