/*
 * Wraps the library PlayerView with a layout that holds a loading indicator, and restarts the
 * current newscast video when sync is called while nothing is playing.
 */
package com.calnorix.views.widgets.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calnorix.R;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.library.player.PlayerView;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotReadyException;

public class PlayerWrapperView extends PlayerView {

    private FrameLayout mProgress;

    public PlayerWrapperView(Context context) {
        // Delegates with null attributes, so both constructors go through initView.
        this(context, null);
    }

    public PlayerWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated layout as children of this view, which is why
        // findViewById on this view finds the progress frame.
        inflater.inflate(R.layout.player_wrapper, this, true);
        mProgress = (FrameLayout) findViewById(R.id.player_progress);

    }

    @Override
    public void showLoading(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden frame takes up no space in layout.
        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void sync() {
        // Does nothing while playing, when there is no current video, or for any stream type other
        // than NEWSCAST. Otherwise it replays the current video from position 0. A
        // NotReadyException inside the try block ends sync silently.
        if (!isPlaying()) {
            Video currentVideo = VideoListModel.getInstance().getCurrent();
            if (currentVideo != null) {
                try {
                    if (VideoListModel.getInstance().getStreamType()
                            .equals(StreamEnum.NEWSCAST)) {
                        play(currentVideo.toJson(), StreamEnum.NEWSCAST.getKey(), 0);
                    }
                } catch (NotReadyException e) {
                }
            }
        }
    }

}
