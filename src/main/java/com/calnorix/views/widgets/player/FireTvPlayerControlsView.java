/*
 * Player controls with thumbs-up and thumbs-down buttons that show and change the vote on the
 * current video of the shared video list. A click updates the buttons at once and passes the vote
 * to the controls' listener. A change of current video resets the buttons from that video's stored
 * vote. The list listener is added when the view is attached and removed when it is detached.
 */
package com.calnorix.views.widgets.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

import com.calnorix.R;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.Vote;

public class FireTvPlayerControlsView extends PlayerControlsView
{
    private CheckedTextView mBtnThumbsUp;
    private CheckedTextView mBtnThumbsDown;
    /**
     * Kept so that the same instance can be added on attach and removed on detach.
     */
    private VideoListModel.Listener mVideoListListener;

    public FireTvPlayerControlsView(Context context)
    {
        super(context);
    }

    public FireTvPlayerControlsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FireTvPlayerControlsView(Context context, AttributeSet attrs,
                                    int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        mBtnThumbsDown = (CheckedTextView) findViewById(R.id.btn_thumbs_down);
        mBtnThumbsDown.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vote(Vote.VOTE_DOWN);
            }
        });
        mBtnThumbsUp = (CheckedTextView) findViewById(R.id.btn_thumbs_up);
        mBtnThumbsUp.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vote(Vote.VOTE_UP);
            }
        });
        // Adds a listener to the VideoListModel singleton on each initViews call. It is removed
        // while the view is detached, so a closed screen's controls are not kept and updated.
        VideoListModel.getInstance()
                .addListener(mVideoListListener = new VideoListModel.ListenerAdapter()
                {
                    @Override
                    public void onCurrentChange()
                    {
                        // With no current video, the buttons keep their previous state.
                        if (VideoListModel.getInstance().getCurrent() != null)
                        {
                            updateThumbs(VideoListModel.getInstance()
                                    .getCurrent()
                                    .getVote());
                        }
                    }
                });
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        VideoListModel.getInstance().addListener(mVideoListListener);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        VideoListModel.getInstance().removeListener(mVideoListListener);
    }

    private void vote(Vote vote)
    {
        // Votes are ignored while no video is current, so neither the buttons nor the listener
        // change.
        Video video = VideoListModel.getInstance().getCurrent();
        if (video != null)
        {
            // The buttons change before the listener is told; mListener is not declared here and
            // comes from the parent class.
            updateThumbs(vote);
            mListener.onVote(vote);
        }

    }

    protected void updateThumbs(Vote vote)
    {
        // Down and up exclude each other; any other value, including null, clears both buttons.
        if (vote == Vote.VOTE_DOWN)
        {
            mBtnThumbsDown.setChecked(true);
            mBtnThumbsUp.setChecked(false);
        }
        else if (vote == Vote.VOTE_UP)
        {
            mBtnThumbsDown.setChecked(false);
            mBtnThumbsUp.setChecked(true);
        }
        else
        {
            mBtnThumbsDown.setChecked(false);
            mBtnThumbsUp.setChecked(false);
        }
    }
}
