/*
 * Tablet version of the video data panel. It has a network channel logo with a text fallback, a
 * follow button with a label and an icon, thumbs up and down toggle buttons, and a tint overlay
 * controlled by setAlpha. Both vote buttons go through setVote, which stores the vote on the
 * video, refreshes the buttons and reports the vote to WatchedVideoHelper. A thumbs down that
 * stays set also records a skip event and moves the model to the next video. That change reaches
 * the base listener, which redraws the panel for the new current video.
 */
package com.calnorix.fragments.videoData;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.model.EventVideoPlay;
import com.calnorix.communication.generated.model.EventVideoPlayHelper;
import com.calnorix.models.Channel;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.Vote;
import com.calnorix.toReorganize.view.volley.NetworkImageView;
import com.calnorix.utils.Logger;
import com.calnorix.utils.Utils;
import com.calnorix.utils.WatchedVideoHelper;

public class TabletVideoDataFragment extends VideoDataFragment {

    private static final Logger logger = Logger.getLogger(TabletVideoDataFragment.class);

    private TextView mBtnFollow;
    private NetworkImageView mChannelLogo;
    private TextView mChannelLogoText;
    private CheckedTextView mBtnThumbsDown;
    private CheckedTextView mBtnThumbsUp;
    private View mTint;

    /**
     * Clicking the vote the video already has clears it. For example, a video with VOTE_UP that
     * gets VOTE_UP again ends with null, while VOTE_DOWN replaces it. The vote that results is
     * returned so callers can act on it.
     */
    private Vote setVote(Video video, Vote vote) {
        if (video.getVote() == vote) {
            vote = null;
        }
        video.setVote(vote);

        // updateThumbs reads the model's current video, not the video argument, so the buttons
        // show whatever video is current.
        updateThumbs();

        // The resulting vote is reported even when it is null, so clearing a vote is recorded too.
        WatchedVideoHelper.getInstance().updateVote(vote);

        return vote;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void initViews(View view) {
        super.initViews(view);
        mChannelLogo = (NetworkImageView) view.findViewById(R.id.video_data_channel_logo);
        mChannelLogoText = (TextView) view.findViewById(R.id.video_data_channel_logo_text);
        mBtnFollow = (TextView) view.findViewById(R.id.video_data_btn_follow);
        mBtnThumbsDown = (CheckedTextView) view.findViewById(R.id.btn_thumbs_down);
        mBtnThumbsUp = (CheckedTextView) view.findViewById(R.id.btn_thumbs_up);
        mTint = view.findViewById(R.id.video_data_tint);
        initListeners(view);
    }

    @SuppressWarnings("deprecation")
    private void initListeners(View view) {
        mChannelLogo.setListener(new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Fallback when the logo fails to load: the channel name is shown as text, and the
                // logo becomes INVISIBLE so it keeps its space.
                mChannelLogoText.setVisibility(View.VISIBLE);
                mChannelLogoText.setText(mVideoListModel.getCurrent().getChannel()
                        .getName());
                mChannelLogo.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                mChannelLogo.setVisibility(View.VISIBLE);
                mChannelLogoText.setVisibility(View.INVISIBLE);
            }
        });
        mBtnThumbsDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Video video = mVideoListModel.getCurrent();
                if (video == null) {
                    Utils.logVideoNull("vote clicked");
                } else {
                    Vote vote = setVote(video, Vote.VOTE_DOWN);
                    // Only a newly set thumbs down skips the video. A second click clears the vote
                    // and stays on the video. The skip event is added before next() changes the
                    // current video.
                    if (vote == Vote.VOTE_DOWN) {
                        EventVideoPlayHelper.getInstance().addEvent(EventVideoPlay.ReasonEnum.SKIP_VIDEO);
                        mVideoListModel.next(); // video is skipped
                    }
                }
            }
        });
        mBtnThumbsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Video video = mVideoListModel.getCurrent();
                if (video == null) {
                    Utils.logVideoNull("vote clicked");
                } else {
                    // Thumbs up only changes the vote and never changes the video.
                    setVote(video, Vote.VOTE_UP);
                }
            }
        });
        mBtnFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Video video = VideoListModel.getInstance()
                        .getCurrent();
                if (video == null) {
                    Utils.logVideoNull("follow");
                } else {
                    Channel channel = VideoListModel.getInstance()
                            .getCurrent()
                            .getChannel();
                    // The channel is toggled before the listener and updateFollowIcon run, so both
                    // see the new state.
                    channel.toggleFollowed();
                    mUserActionListener.onToggleFollowed();
                    updateFollowIcon();
                }
            }
        });
    }

    @Override
    protected void displayChannel(Channel channel) {
        if(channel != null) {
            mChannelLogo.setImageUrl(channel.getChannelLogoPath(), App.getImageLoader());
        } else {
            logger.w("displayChannelImage, channel should not be null");
        }
    }

    @Override
    public void updateFollowIcon() {
        Video video = mVideoListModel.getCurrent();
        if(video == null || video.getChannel() == null) {
            mBtnFollow.setVisibility(View.INVISIBLE);
        } else {
            mBtnFollow.setVisibility(View.VISIBLE);
            // Activated tracks the followed state for the button's state-based drawables. The
            // label and icon switch between "following" with unfollow and "follow" with follow.
            mBtnFollow.setActivated(video.getChannel()
                    .isFollowed());
            if (video.getChannel().isFollowed()) {
                mBtnFollow.setText(R.string.channel_following);
                mBtnFollow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unfollow, 0);
            } else {
                mBtnFollow.setText(R.string.channel_follow);
                mBtnFollow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_follow, 0);
            }
        }
    }

    @Override
    public void setAlpha(float alpha) {
        // An alpha of 0 makes the tint GONE, and any other value shows it at that opacity. For
        // example, 0.5 shows a half-transparent tint.
        mTint.setVisibility(alpha != 0 ? View.VISIBLE : View.GONE);
        mTint.setAlpha(alpha);
    }

    @Override
    protected void updateThumbs() {
        Video video = mVideoListModel.getCurrent();
        // A null vote, or any value other than up or down, leaves both buttons unchecked.
        if (video.getVote() == Vote.VOTE_DOWN) {
            mBtnThumbsDown.setChecked(true);
            mBtnThumbsUp.setChecked(false);
        } else if (video.getVote() == Vote.VOTE_UP) {
            mBtnThumbsDown.setChecked(false);
            mBtnThumbsUp.setChecked(true);
        } else {
            mBtnThumbsDown.setChecked(false);
            mBtnThumbsUp.setChecked(false);
        }
    }

}
