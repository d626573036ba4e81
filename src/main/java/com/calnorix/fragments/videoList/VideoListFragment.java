/*
 * Base for the handset and tablet video lists: it inflates the shared layout and subscribes to
 * VideoListModel, scrolling to the current video on model changes. Subclasses call
 * super.onCreateView first and must then assign mVideoListAdapter, because onDestroyView uses it
 * without a null check.
 */
package com.calnorix.fragments.videoList;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnorix.R;
import com.calnorix.adapters.VideoListAdapter;
import com.calnorix.models.VideoListModel;

public abstract class VideoListFragment extends Fragment {

    private VideoListModel.ListenerAdapter mListener;
    protected VideoListAdapter mVideoListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_video_list, container, false);

        // Changes to the current item and to the list both lead to scrollToCurrent.
        mListener = new VideoListModel.ListenerAdapter() {
            @Override
            public void onCurrentChange() {
                scrollToCurrent();
            }

            @Override
            public void onChange() {
                scrollToCurrent();
            }
        };
        VideoListModel.getInstance().addListener(mListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Both listeners are removed here so the model stops calling into a fragment whose views
        // are gone.
        mVideoListAdapter.removeListener();
        VideoListModel.getInstance().removeListener(mListener);
        super.onDestroyView();
    }

    /**
     * Default no-op; subclasses with a tint view override it.
     */
    public void setAlpha(float alpha) {
        // do nothing
    }

    protected abstract void scrollToPosition();

    protected abstract void scrollToCurrent();
}
