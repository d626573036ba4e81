/*
 * Shows a video's channel logo, title and age text. onFinishInflate inflates video_extra into this
 * layout and caches its three children. setVideo then fills them from a Video, loading the logo
 * URL through the app image loader.
 */
package com.calnorix.views.widgets.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.models.Channel;
import com.calnorix.models.Video;
import com.calnorix.toReorganize.view.volley.NetworkImageView;
import com.calnorix.utils.Logger;
import com.calnorix.utils.Utils;

public class VideoDataView extends RelativeLayout {

    private static final Logger log = Logger.getLogger(VideoDataView.class);

    private NetworkImageView mChannelLogo;
    private TextView mVideoTitle;
    private TextView mAge;

    public VideoDataView(Context context) {
        super(context);
    }

    public VideoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children are added only once the view has finished inflating from XML, so setVideo
        // and the display methods work only after this has run.
        LayoutInflater.from(getContext()).inflate(R.layout.video_extra,
                this, true);

        mChannelLogo = (NetworkImageView) findViewById(R.id.video_extra_channel_logo);
        mVideoTitle = (TextView) findViewById(R.id.video_extra_title);
        mAge = (TextView) findViewById(R.id.video_extra_age);

    }

    /**
     * A null channel only logs a warning and leaves whatever logo was already shown.
     */
    protected void displayChannel(Channel channel) {
        if (channel != null) {
            mChannelLogo.setImageUrl(channel.getChannelLogoPath(), App.getImageLoader());
        } else {
            log.w("displayChannelImage, channel should not be null");
        }
    }

    protected void displayTitle(String videoTitle) {
        mVideoTitle.setText(videoTitle);
    }

    /**
     * A null video is ignored with a warning, and the previous content stays on screen.
     */
    public void setVideo(Video video){
        if(video == null) {
            log.w("setVideo received a null video argument");
            return;
        }

        Channel channel = video.getChannel();

        if (channel != null) {
            mChannelLogo.setImageUrl(video.getChannel().getChannelLogoPath(), App.getImageLoader());
        } else {
            log.w("displayChannelImage, channel should not be null");
        }
        displayChannel(video.getChannel());
        mVideoTitle.setText(video.getTitle());
        // getDate must be non-null here. Utils.getAge turns its millisecond time into the age text
        // using the view's resources.
        mAge.setText(Utils.getAge(getResources(), video.getDate().getTime()));
    }
}
