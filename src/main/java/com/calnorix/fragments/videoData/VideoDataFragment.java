/*
 * Abstract base for the video data panel. It inflates fragment_video_data, binds the title and
 * description, and listens to VideoListModel so that each change of the current video fills the
 * panel again through setVideo. Subclasses supply the channel display, the follow icon and the
 * thumbs state. The order is: onCreateView calls initViews, which registers the listener, and then
 * updateFollowIcon; onActivityCreated shows the current video if there is one; onDestroyView
 * removes the listener. Subclasses that override initViews must call super first, because it sets
 * mPrefs, mVideoListModel and mTitle, which they use.
 */
package com.calnorix.fragments.videoData;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnorix.R;
import com.calnorix.fragments.UserActionListener;
import com.calnorix.models.Channel;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.utils.Logger;
import com.calnorix.utils.CalnorixPreferences;

public abstract class VideoDataFragment extends Fragment {

    private static final Logger log = Logger.getLogger(VideoDataFragment.class);
    private ImageView mVideoShare;
    private Resources mResources;
    protected TextView mTitle;
    protected UserActionListener mUserActionListener;
    private VideoListModel.ListenerAdapter mVideoListener;
    protected VideoListModel mVideoListModel;
    protected TextView mVideoDescription;
    protected CalnorixPreferences mPrefs;

    public VideoDataFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_data, container, false);

        initViews(view);
        // This runs before any video is shown, so subclasses hide their follow control while there
        // is no current video.
        updateFollowIcon();

        return view;
    }

    protected void initViews(View view) {
        mResources = view.getResources();
        mPrefs = CalnorixPreferences.getInstance();

        mVideoShare = (ImageView) view.findViewById(R.id.video_data_btn_share);
        mTitle = (TextView) view.findViewById(R.id.video_data_title_expanded);
        mVideoDescription = (TextView) view.findViewById(R.id.video_data_description);
        mVideoListModel = VideoListModel.getInstance();
        // The listener is kept in a field so that onDestroyView can remove the same instance.
        mVideoListener = new VideoListModel.ListenerAdapter() {
            @Override
            public void onCurrentChange() {
                setVideo(mVideoListModel.getCurrent());
            }
        };
        // This listener is registered here and removed in onDestroyView.
        mVideoListModel.addListener(mVideoListener);
    }

    protected void displayTitle(String title) {
        mTitle.setText(title);
    }

    protected abstract void displayChannel(Channel channel);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When there is no current video, the panel stays empty until the model reports a change
        // of the current video.
        Video currentVideo = mVideoListModel.getCurrent();
        if (currentVideo != null) {
            setVideo(currentVideo);
        }
    }

    private void setVideo(Video video) {
        if (video == null) {
            log.w("", "setVideo received a null video argument");
            return;
        }

        // The description, channel and title are set first. Then the follow icon and thumbs are
        // refreshed from the model's current video.
        mVideoDescription.setText(video.getDescription());
        displayChannel(video.getChannel());
        displayTitle(video.getTitle());
        updateFollowIcon();
        updateThumbs();
    }

    public void setListener(UserActionListener listener) {
        mUserActionListener = listener;
    }

    public abstract void updateFollowIcon();

    /**
     * No-op by default. Only the tablet version uses alpha, to drive its tint.
     */
    public void setAlpha(float alpha) {
        // do nothing
    }

    /**
     * Updates thumbs buttons state
     */
    protected abstract void updateThumbs();
    
    @Override
    public void onDestroyView() {
        // The listener is removed before the views go away. Otherwise the shared model would keep
        // calling setVideo on views that are no longer used.
        mVideoListModel.removeListener(mVideoListener);
        super.onDestroyView();
    }
}
