/*
 * Shows the video list in a vertical ListView for handsets and passes its scroll events to the
 * host activity. The base class calls scrollToCurrent whenever the shared VideoListModel changes,
 * and this class then smooth-scrolls to the model's current index. A Scroll object wrapping this
 * fragment is the list's scroll listener. The fragment's callbacks either forward scroll state and
 * position to the activity's Listener or snap the list so one row sits flush at the top. onAttach
 * must run first for the callbacks to reach the activity, and after onDetach they do nothing.
 */
package com.calnorix.fragments.videoList;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calnorix.R;
import com.calnorix.adapters.HandsetVideoListAdapter;
import com.calnorix.models.VideoListModel;
import com.calnorix.utils.Logger;
import com.calnorix.utils.Scroll;

public class HandsetVideoListFragment extends VideoListFragment implements Scroll.Listener {

    private Logger logger = Logger.getLogger(HandsetVideoListFragment.class);

    private ListView mListView;

    private Listener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Listener; a failed cast is rethrown as
        // IllegalStateException, so a wrong host fails at attach time.
        try {
            mListener = (Listener) context;
        } catch (ClassCastException e) {
            throw new IllegalStateException("activity must implement Listener!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.video_list);
        mVideoListAdapter = new HandsetVideoListAdapter(getActivity());
        mListView.setAdapter(mVideoListAdapter);
        mListView.setOnScrollListener(new Scroll(this));

        return view;
    }

    @Override
    protected void scrollToCurrent() {
        // When the list holds more child views than the model has streams, the scroll is skipped
        // and only logged.
        if (mListView.getChildCount() > VideoListModel.getInstance().getStreamSize()) {
            logger.v("listView child count greater than stream size");
        } else {
            // Posting defers the smooth scroll to the list's message queue so it runs after
            // pending layout. Offset 0 puts the current row flush with the top.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPositionFromTop(VideoListModel.getInstance().getCurrentIndex(), 0);
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if (mListener != null) {
            mListener.onScrollStateChanged(listView, scrollState);
        }
    }

    @Override
    public void onScrollToPosition() {
        scrollToPosition();
    }

    @Override
    protected void scrollToPosition() {
        // Snaps to the row nearest the top edge, measured against the top padding rather than y =
        // 0.
        int firstPosition = mListView.getFirstVisiblePosition();
        int childCount = mListView.getChildCount();

        int i = 0;
        View child = mListView.getChildAt(0);

        if (null != child) {
            int listPadding = mListView.getPaddingTop();
            int childTop = child.getTop();
            int childHeight = child.getHeight();

            // whenever the child is totally out of sight (on the top), go next
            while (childTop + childHeight < listPadding) {
                i++;
                if (i >= childCount) return;
                child = mListView.getChildAt(i);
                if (null == child) return;
                childTop = child.getTop();
                childHeight = child.getHeight();
            }

            // More than half of this row is hidden above the padding, so snap to the row below.
            // Example: padding 0, height 100 and top -60 gives -60 <= -50, so the next row is
            // chosen; with top -30 this row stays.
            if (childTop <= listPadding - childHeight / 2) {
                firstPosition++;
            }

            // Target index is the first visible position, plus the rows the loop skipped, plus one
            // if the half test moved on.
            final int finalFirstPosition = firstPosition;
            final int finalI = i;
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    // A null listener means the fragment was detached before the post ran, so no
                    // selection is made.
                    if (mListener != null) {
                        mListView.setSelectionFromTop(finalFirstPosition + finalI, 0);
                    }
                }
            });
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mListener != null) {
            mListener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so scroll callbacks that arrive after detach are not passed to the old activity.
        mListener = null;
    }

    @Override
    public void deselect() {
        mVideoListAdapter.deselect();
    }

    /**
     * Implemented by the host activity to receive the list's raw scroll state and scroll position.
     */
    public interface Listener {

        void onScrollStateChanged(AbsListView listView, int scrollState);

        void onScroll(
                AbsListView listView, int firstVisibleItem,
                int visibleItemCount, int totalItemCount
        );
    }
}
