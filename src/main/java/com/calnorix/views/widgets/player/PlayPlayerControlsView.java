/*
 * Adds thumbs-up and thumbs-down voting, a share button, a video-age label and per-device
 * fullscreen layout to the base player controls. A vote click reads the current video from
 * VideoListModel and toggles its vote through setVote. setVote then redraws both thumbs and passes
 * the result to WatchedVideoHelper. A fresh down vote also logs a skip event and moves to the next
 * video. The base class's onFinishInflate calls initViews and then setupClickListeners, so the
 * fields here stay null until inflation is done.
 */
package com.calnorix.views.widgets.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.model.EventVideoPlay;
import com.calnorix.communication.generated.model.EventVideoPlayHelper;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.Vote;
import com.calnorix.utils.Utils;
import com.calnorix.utils.WatchedVideoHelper;

public class PlayPlayerControlsView extends PlayerControlsView {


	private CheckedTextView mBtnThumbsDown;
	private CheckedTextView mBtnThumbsUp;
	private TextView mAge;
	private ImageButton mShare;
	private VideoDataView mVideoData;

	public PlayPlayerControlsView(Context context) {
		super(context);
	}

	public PlayPlayerControlsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayPlayerControlsView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initViews() {
		// Binds the shared controls first; the lookups below need the base layout already inflated
		// into this view.
		super.initViews();
		mBtnThumbsDown = (CheckedTextView) findViewById(R.id.player_controls_thumbs_down);
		mBtnThumbsUp = (CheckedTextView) findViewById(R.id.player_controls_thumbs_up);
		mAge = (TextView) findViewById(R.id.player_controls_video_age);
		mVideoData = (VideoDataView) findViewById(R.id.video_extra_view);
		mShare = (ImageButton) findViewById(R.id.player_controls_share);
	}

	@Override
	protected void setupClickListeners() {
		super.setupClickListeners();

		// The shared touch listener keeps the parent from taking the gesture, and it returns false
		// so the click listener still fires.
		mBtnThumbsUp.setOnTouchListener(mKeepClickEventListener);
		mBtnThumbsUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Video video = VideoListModel.getInstance().getCurrent();
				if (video == null) {
					com.calnorix.utils.Utils.logVideoNull("vote clicked");
				} else {
					setVote(video, Vote.VOTE_UP);
				}
			}
		});

		mBtnThumbsDown.setOnTouchListener(mKeepClickEventListener);
		mBtnThumbsDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Video video = VideoListModel.getInstance().getCurrent();
				if (video == null) {
					com.calnorix.utils.Utils.logVideoNull("vote clicked");
				} else {
					// setVote returns null when the video already had a down vote, because the
					// vote is cleared. Only a newly set down vote skips to the next video.
					Vote newVideoRate = setVote(video, Vote.VOTE_DOWN);
					if (newVideoRate == Vote.VOTE_DOWN) {
						EventVideoPlayHelper.getInstance().addEvent(EventVideoPlay.ReasonEnum.SKIP_VIDEO);
						VideoListModel.getInstance().next();
					}
				}
			}
		});

		mShare.setOnTouchListener(mKeepClickEventListener);
		mShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onShare();
			}
		});
	}

	@Override
	public void setAge(long age) {
		// Null when the inflated layout has no view with this id; the age is then simply not
		// shown.
		if (mAge != null) {
			mAge.setText(Utils.getAge(getResources(), age));
		}
	}

	@Override
	public void setFullscreen(boolean isFullscreen) {
		super.setFullscreen(isFullscreen);
		// On tablets, fullscreen swaps the age label for the vote buttons and also changes the
		// bar's height and background. Handsets only toggle the extra video data and the share
		// button.
		if (App.getConfiguration().isTablet) {
			if (isFullscreen) {
				mBtnThumbsDown.setVisibility(View.VISIBLE);
				mBtnThumbsUp.setVisibility(View.VISIBLE);
				mAge.setVisibility(View.GONE);
			} else {
				mBtnThumbsDown.setVisibility(View.GONE);
				mBtnThumbsUp.setVisibility(View.GONE);
				mAge.setVisibility(View.VISIBLE);
			}

			int heightRes;
			if (isFullscreen) {
				heightRes = R.dimen.video_control_height_fullscreen;
			} else {
				heightRes = R.dimen.video_control_height;
			}

			int colorRes;
			if (isFullscreen) {
				colorRes = R.color.wup_black;
			} else {
				colorRes = R.color.wup_gray_26_transparent_92;
			}

			setBackgroundColor(getResources().getColor(colorRes));
			// The cast needs this view's parent to be a RelativeLayout. The params must be set
			// again for the new height to take effect.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params.height = getResources().getDimensionPixelSize(heightRes);
			setLayoutParams(params);
		} else if (App.getConfiguration().isHandset) {
			// On handsets the extra data and the share button show only in fullscreen.
			int visibility = isFullscreen ? View.VISIBLE : View.GONE;
			mVideoData.setVisibility(visibility);
			mShare.setVisibility(visibility);
		}
	}

	/**
	 * Toggles the video's vote: asking for the vote it already has clears it to null, and any
	 * other request sets that vote. For example, pressing up on a video voted up gives null, and
	 * pressing down on it gives VOTE_DOWN. Returns the stored result.
	 */
	private Vote setVote(Video video, Vote vote) {
		Vote newVote;
		if (video.getVote() != vote) {
			newVote = vote;
		} else {
			newVote = null;
		}
		// The vote must be stored on the model before updateThumbs, because updateThumbs reads it
		// back from VideoListModel's current video, not from this argument.
		video.setVote(newVote);
		updateThumbs();
		WatchedVideoHelper.getInstance().updateVote(newVote);

		return newVote;
	}

	@Override
	public void setVideo(Video video) {
		super.setVideo(video);
		// The base setVideo resets playback state. This then brings the thumbs in line with the
		// stored vote of VideoListModel's current video.
		updateThumbs();
	}

	/**
	 * At most one thumb ends up checked; a null vote unchecks both.
	 */
	private void updateThumbs() {
		Video video = VideoListModel.getInstance().getCurrent();

		// reflect the current vote on the thumb buttons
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
