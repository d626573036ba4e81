/*
 * Phone version of the video data panel, built around a VideoDataFrameLayout that slides between
 * collapsed and expanded states. It shows the channel name with a follow or unfollow icon, plus a
 * one-time tip about unfollowing. Tapping the icon toggles the current channel's followed state,
 * tells mUserActionListener, and redraws the icon. Sliding moves the title and hides the tip; when
 * the slide settles, the tip appears only when the panel is collapsed, the channel is followed and
 * the tip has not been used. The tip-used flag is saved in preferences, and list scroll events are
 * passed to the frame layout's onScrollListener.
 */
package com.calnorix.fragments.videoData;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnorix.R;
import com.calnorix.communication.generated.model.EventInterface;
import com.calnorix.models.Channel;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.network.Stats;
import com.calnorix.toReorganize.view.ExpandableState;
import com.calnorix.toReorganize.view.VideoDataFrameLayout;
import com.calnorix.utils.Logger;
import com.calnorix.utils.Utils;

public class HandsetVideoDataFragment extends VideoDataFragment {

    private static final Logger log = Logger.getLogger(HandsetVideoDataFragment.class);

    /**
     * Holds the unfollow tip. Its visibility is controlled only by the close button, onSlide and
     * onSettle.
     */
    protected LinearLayout mTipLayout;
    private TextView mVideoTitleCollapsed;
    private TextView mChannelLogoText;
    private TextView mChannelLogoTextIcon;
    private VideoDataFrameLayout mVideoDataFrameLayout;

    public HandsetVideoDataFragment() {
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mTipLayout = (LinearLayout) view.findViewById(R.id.tip);
        ImageView tipClose = (ImageView) view.findViewById(R.id.tip_close);
        tipClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving the flag stops onSettle from showing the tip again, including after a
                // restart.
                mPrefs.saveUnfollowTipUsed(true);
                mTipLayout.setVisibility(View.INVISIBLE);
            }
        });

        mVideoTitleCollapsed = (TextView) view.findViewById(R.id.video_data_title_collapsed);
        mChannelLogoTextIcon = (TextView) view.findViewById(R.id.video_data_channel_follow_text_icon);
        mChannelLogoTextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Video video = VideoListModel.getInstance()
                        .getCurrent();
                if (video == null) {
                    Utils.logVideoNull("logo clicked");
                } else {
                    Channel channel = video.getChannel();
                    if (channel == null) {
                        log.w("logo clicked", "channel should not be null");
                    } else {
                        // The channel is toggled first so that both the listener callback and
                        // updateFollowIcon see the new followed state.
                        channel.toggleFollowed();
                        mUserActionListener.onToggleFollowed();
                        updateFollowIcon();
                    }
                }
            }
        });
        mChannelLogoText = (TextView) view.findViewById(R.id.video_data_channel_logo_text);
        view.findViewById(R.id.video_data_btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUserActionListener.onShare();
            }
        });

        mVideoDataFrameLayout = (VideoDataFrameLayout) view.findViewById(R.id.video_data_frame_layout);
        mVideoDataFrameLayout.setListener(new VideoDataFrameLayout.Listener() {
            @Override
            public void onSlide(int offset) {
                // if slider is moving, unfollow tip must be invisible
                if(mTipLayout.getVisibility() == View.VISIBLE) {
                    mTipLayout.setVisibility(View.INVISIBLE);
                }
                // Positive offsets are clamped to 0, so the title can move up but never down. For
                // example, offset 30 becomes 0, and -40 moves the title 40 pixels up.
                if (offset > 0) {
                    offset = 0;
                }
                mTitle.setTranslationY(offset);
            }

            @Override
            public void onSettle() {
                Video video = mVideoListModel.getCurrent();
                // The tip is handled only while it is unused and the current video's channel is
                // followed. Otherwise the tip's visibility is left as it is.
                if (!mPrefs.wasUnfollowTipUsed()
                        && video != null
                        && video.getChannel() != null
                        && video.getChannel().isFollowed()) {
                    if (mVideoDataFrameLayout.getState().equals(ExpandableState.COLLAPSED)) {
                        mTipLayout.setVisibility(View.VISIBLE);
                    } else {
                        mTipLayout.setVisibility(View.INVISIBLE);
                        // The panel event is tracked only for the EXPANDED state. Any other state
                        // that is not collapsed just hides the tip.
                        if (mVideoDataFrameLayout.getState().equals(ExpandableState.EXPANDED)) {
                            Stats.trackEventInterface(EventInterface.PanelEnum.BOTTOM);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void displayTitle(String title) {
        super.displayTitle(title);
        // The collapsed title mirrors the expanded title set by the base class.
        mVideoTitleCollapsed.setText(title);
    }

    @Override
    protected void displayChannel(Channel channel) {
        if(channel != null) {
            // Both text views show the channel name. The icon view is the one that carries the
            // follow or unfollow drawable.
            mChannelLogoText.setText(channel.getName());
            mChannelLogoTextIcon.setText(channel.getName());
        } else {
            log.w("displayChannelImage, channel should not be null");
        }
    }

    @Override
    protected void updateThumbs() {
        // thumbs buttons are not present for handset layout
    }

    @Override
    public void updateFollowIcon() {
        Video video = VideoListModel.getInstance().getCurrent();
        if(video == null || video.getChannel() == null) {
            // With no current video or channel, the icon is hidden but keeps its space.
            mChannelLogoTextIcon.setVisibility(View.INVISIBLE);
        } else {
            mChannelLogoTextIcon.setVisibility(View.VISIBLE);
            mChannelLogoText.setActivated(video.getChannel().isFollowed());
            if (video.getChannel().isFollowed()) {
                mChannelLogoTextIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unfollow, 0);
            } else {
                // Once a channel that is not followed is shown, the tip flag is saved. From then
                // on onSettle never shows the unfollow tip.
                mPrefs.saveUnfollowTipUsed(true);
                mChannelLogoTextIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_follow, 0);
            }
        }
    }

    public void setCollapsed(boolean collapsed) {
        if(collapsed) {
            // Only showing the panel is supported. Passing true always throws.
            throw new UnsupportedOperationException();
        } else {
            mVideoDataFrameLayout.show();
        }
    }

    /**
     * Methods to link with video list scrollview to manage show / hide of the view
     */

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Passes the video list's scroll callbacks straight to the frame layout, which decides
        // from them whether to show or hide itself.
        mVideoDataFrameLayout.onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mVideoDataFrameLayout.onScrollListener.onScrollStateChanged(view, scrollState);
    }
}
