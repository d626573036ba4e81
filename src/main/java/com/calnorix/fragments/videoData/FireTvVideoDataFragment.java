/*
 * Fire TV version of the video data panel. It reuses the base title and description views and adds
 * a channel logo loaded over the network. displayChannel starts the image request, and the
 * listener attached in initListeners then shows either the logo or the channel name as text, so
 * initViews must run before any channel is displayed. Follow icon, tint alpha and thumbs updates
 * do nothing here.
 */
package com.calnorix.fragments.videoData;

import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.models.Channel;
import com.calnorix.toReorganize.view.volley.NetworkImageView;
import com.calnorix.utils.Logger;

public class FireTvVideoDataFragment extends VideoDataFragment {

    private static final Logger logger = Logger.getLogger(FireTvVideoDataFragment.class);

    private NetworkImageView mChannelLogo;
    private TextView mChannelLogoText;

    @Override
    @SuppressWarnings("deprecation")
    protected void initViews(View view) {
        super.initViews(view);
        mChannelLogo = (NetworkImageView) view.findViewById(R.id.video_data_channel_logo);
        mChannelLogoText = (TextView) view.findViewById(R.id.video_data_channel_logo_text);
        // The listener is attached only after both logo fields are found, because its callbacks
        // use both of them.
        initListeners(view);
    }

    @SuppressWarnings("deprecation")
    private void initListeners(View view) {
        mChannelLogo.setListener(new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // If the logo fails to load, the current video's channel name is shown as text
                // instead. INVISIBLE keeps the logo's layout space, so the text stands in for it
                // without moving other views.
                mChannelLogoText.setVisibility(View.VISIBLE);
                mChannelLogoText.setText(mVideoListModel.getCurrent().getChannel()
                        .getName());
                mChannelLogo.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // On success the fallback text is hidden again, so a logo that loads after an
                // earlier failure replaces the name.
                mChannelLogo.setVisibility(View.VISIBLE);
                mChannelLogoText.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void displayChannel(Channel channel) {
        // A null channel is only logged, and no new logo request is started.
        if(channel != null) {
            mChannelLogo.setImageUrl(channel.getChannelLogoPath(), App.getImageLoader());
        } else {
            logger.w("displayChannelImage, channel should not be null");
        }
    }

    @Override
    public void updateFollowIcon() {
        // nothing to do
    }

    @Override
    public void setAlpha(float alpha) {
        // nothing to do
    }

    @Override
    protected void updateThumbs() {
        // thumbs buttons are not present for FireTV
    }

}
