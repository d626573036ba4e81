/*
 * Shows the video list in a horizontal HListView for tablets and snaps it to whole items. The base
 * class calls scrollToCurrent on model changes, which posts a reused runnable that selects the
 * model's current index only if it differs from the one it selected last. The fragment is its own
 * scroll listener. A touch scroll deselects the adapter and arms snapping, and each later return
 * to idle runs scrollToPosition, the left-and-width form of the handset snap. setAlpha drives a
 * tint view over the list.
 */
package com.calnorix.fragments.videoList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnorix.R;
import com.calnorix.adapters.TabletVideoListAdapter;
import com.calnorix.models.VideoListModel;
import com.calnorix.utils.Logger;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

public class TabletVideoListFragment extends VideoListFragment implements AbsHListView.OnScrollListener {

    private static final Logger logger = Logger.getLogger(TabletVideoListFragment.class);

    private Runnable mScrollRunnable;
    /**
     * Set on the first touch scroll and not cleared here, so idle states from scrolls made before
     * any touch do not snap.
     */
    private boolean mHasTouched;

    protected HListView mListView;
    private View mTint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mTint = view.findViewById(R.id.video_list_tint);

        mVideoListAdapter = new TabletVideoListAdapter(getActivity());

        mListView = (HListView) view.findViewById(R.id.video_list);
        mListView.setAdapter(mVideoListAdapter);
        mListView.setFocusable(false);
        mListView.setOnScrollListener(this);

        // Created once per view, so a recreated view starts with no remembered selection.
        mScrollRunnable = new ScrollToCurrentRunnable();

        return view;
    }

    @Override
    protected void scrollToPosition() {
        int firstPosition = mListView.getFirstVisiblePosition();
        int childCount = mListView.getChildCount();

        int i = 0;
        View child = mListView.getChildAt(0);

        if (null != child) {
            // This is the horizontal form of the handset logic. Left and width take the place of
            // top and height.
            int listPadding = mListView.getPaddingLeft();
            int childLeft = child.getLeft();
            int childWidth = child.getWidth();

            // whenever the child is totally out of sight (on the left), go next
            while (childLeft + childWidth < listPadding) {
                i++;
                if (i >= childCount) return;
                child = mListView.getChildAt(i);
                if (null == child) return;
                childLeft = child.getLeft();
                childWidth = child.getWidth();
            }

            // More than half of this item is hidden past the left padding, so snap to the item on
            // its right. Example: padding 0, width 200 and left -120 gives -120 <= -100, so the
            // next item is chosen; with left -80 this item stays.
            if (childLeft <= listPadding - childWidth / 2) {
                firstPosition++;
            }

            // Target index is the first visible position, plus the items the loop skipped, plus
            // one if the half test moved on.
            final int finalFirstPosition = firstPosition;
            final int finalI = i;
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(finalFirstPosition + finalI);
                }
            });
        }
    }

    @Override
    public void scrollToCurrent() {
        if (mListView.getChildCount() > VideoListModel.getInstance().getStreamSize()) {
            logger.v("listView child count greater than stream size");
        } else {
            mListView.requestFocus();
            // The same runnable is posted every time, so its remembered position lasts across
            // calls.
            mListView.post(mScrollRunnable);
        }
    }

    @Override
    public void onScrollStateChanged(AbsHListView absHListView, int scrollState) {
        // A finger drag clears the adapter's selection before any snap happens.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            mHasTouched = true;
            mVideoListAdapter.deselect();
        }

        if (scrollState == SCROLL_STATE_IDLE && mHasTouched) {
            scrollToPosition();
        }
    }

    @Override
    public void onScroll(AbsHListView absHListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void setAlpha(float alpha) {
        // Alpha 0 hides the tint with GONE; any other value, such as 0.5, shows it at that alpha.
        mTint.setVisibility(alpha != 0f ? View.VISIBLE : View.GONE);
        mTint.setAlpha(alpha);
    }

    private class ScrollToCurrentRunnable implements Runnable {

        /**
         * Last index this runnable selected. The starting value -1 makes the first run select any
         * non-negative current index, and later runs skip repeats.
         */
        private int mSelectedPos = -1;

        @Override
        public void run() {
            int currentPosition = VideoListModel.getInstance().getCurrentIndex();
            if (currentPosition != mSelectedPos) {
                mListView.setSelection(currentPosition);
                mSelectedPos = currentPosition;
            }
        }
    }
}
