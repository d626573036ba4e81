package com.calnorix.toReorganize.view;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Tracks the virtual scroll of a list: the y of the content's top relative to the list. It is
 * the top padding at the start and gets more negative toward the end. Heights of rows above the
 * first visible one are remembered once seen and estimated from the first visible row otherwise.
 */
class ListViewHelper {

    private final AbsListView mList;
    private final SparseIntArray mHeights = new SparseIntArray();
    private int mScroll;

    ListViewHelper(AbsListView list) {
        mList = list;
        mScroll = computeScroll(list.getFirstVisiblePosition());
    }

    boolean isHelperForList(AbsListView list) {
        return list == mList;
    }

    /**
     * Returns the change since the previous call: positive when the content moved toward the
     * start of the list, negative toward the end.
     */
    int onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int oldScroll = mScroll;
        mScroll = computeScroll(firstVisibleItem);
        return mScroll - oldScroll;
    }

    int getScroll() {
        return mScroll;
    }

    private int computeScroll(int firstVisibleItem) {
        View first = mList.getChildAt(0);
        if (first == null) {
            return mList.getPaddingTop();
        }
        int divider = (mList instanceof ListView) ? ((ListView) mList).getDividerHeight() : 0;
        for (int i = 0; i < mList.getChildCount(); i++) {
            mHeights.put(firstVisibleItem + i, mList.getChildAt(i).getHeight());
        }
        int scroll = first.getTop();
        for (int position = 0; position < firstVisibleItem; position++) {
            scroll -= mHeights.get(position, first.getHeight()) + divider;
        }
        return scroll;
    }
}
