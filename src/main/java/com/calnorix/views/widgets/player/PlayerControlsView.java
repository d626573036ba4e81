/*
 * Shows play/pause, seek, previous/next and fullscreen buttons with elapsed time, time left and a
 * progress bar, and forwards clicks to an optional Listener. The setters for playing, time,
 * duration and seek permission each store a value and redraw everything through syncViewState, but
 * only when the value changes. onFinishInflate must run before any setter, because it inflates the
 * layout and binds the views that syncViewState writes to. Subclasses extend initViews and
 * setupClickListeners to bind and wire their own controls.
 */
package com.calnorix.views.widgets.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.models.Video;
import com.calnorix.models.Vote;
import com.calnorix.toReorganize.utils.DateUtils;

/**
 * A view that controls video playback.
 */
public class PlayerControlsView extends RelativeLayout {

	/**
	 * The progress bar's maximum, so its progress counts thousandths of the duration.
	 */
	private static final int PROGRESS_BAR_RESOLUTION = 1000;

	/**
	 * Keeps the parent from intercepting touches until the control is released.
	 */
	protected static final OnTouchListener mKeepClickEventListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Claims the gesture on every event so that a scrolling parent cannot cancel the
			// press.
			view.getParent().requestDisallowInterceptTouchEvent(true);

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					// Interception is allowed again only when the finger lifts.
					view.getParent().requestDisallowInterceptTouchEvent(false);
					break;
			}

			// Returning false leaves the event to the view's normal handling, so its click
			// listener still fires.
			return false;
		}
	};
	private View mRewind, mFastForward;
	protected View mPrevious;
	protected View mNext;
	private ImageButton mPlayPause;
	private ImageButton mFullScreenButton;

	protected ProgressBar mProgressBar;
	protected TextView mTimeLeftText;
	protected TextView mCurrentTimeText;

	protected Listener mListener;

	/**
	 * Display state drawn by syncViewState. mTime and mDuration are -1 after resetState, meaning
	 * unknown.
	 */
	private boolean mAllowSeek;
	private boolean mPlaying;
	private int mTime;
	private int mDuration;
	private Drawable mImagePlay;
	private Drawable mImagePause;
	private Drawable mImageFullscreen;
	private Drawable mImageFullscreenBack;
	protected boolean mFullScreen = false;

	/**
	 * Every callback is an empty default, so callers override only the events they handle.
	 */
	public static class Listener {
		public void onPlayToggle() {
		}

		public void onFastForward() {
		}

		public void onRewind() {
		}

		public void onNext() {
		}

		public void onPrevious() {
		}

		public void onFullScreenToggle() {
		}

		public void onVote(Vote vote) {
		}

		public void onShare() {
		}

		public void onVolumeChanged(int progress, boolean fromUser) {
		}
	}

	public PlayerControlsView(Context context) {
		super(context);
	}

	public PlayerControlsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerControlsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each setter redraws only on a real change, which avoids a full redraw for repeated values.
	 */
	public void setPlaying(boolean value) {
		if (mPlaying != value) {
			mPlaying = value;
			syncViewState();
		}
	}

	public void setTime(int time) {
		if (mTime != time) {
			mTime = time;
			syncViewState();
		}
	}

	public void setAge(long age) {
	}

	public void setAllowSeek(boolean allowSeek) {
		if (mAllowSeek != allowSeek) {
			mAllowSeek = allowSeek;
			syncViewState();
		}
	}

	public void setDuration(int duration) {
		if (mDuration != duration) {
			mDuration = duration;
			syncViewState();
		}
	}

	/**
	 * Marks time and duration as unknown (-1) and allows seeking, so the bar shows zero until real
	 * values arrive.
	 */
	public void resetState() {
		mAllowSeek = true;
		mPlaying = false;
		mTime = -1;
		mDuration = -1;
		syncViewState();
	}

	/**
	 * Rewrites every control from the stored fields, so calling it before onFinishInflate fails
	 * because the views are still null.
	 */
	private void syncViewState() {
		mRewind.setEnabled(mAllowSeek);
		mFastForward.setEnabled(mAllowSeek);

		mPlayPause.setImageDrawable(mPlaying ? mImagePause : mImagePlay);

		mCurrentTimeText.setText(DateUtils.formatTime(mTime));

		// After a reset both values are -1, so the time left is computed from 0. With a 120
		// duration and a time of 30, it is computed from 90.
		mTimeLeftText.setText("-" + DateUtils.formatTime(mDuration - mTime));

		// Progress is time times 1000 over duration; for example, 30 of 120 gives 250. A time past
		// a positive duration leaves the bar unchanged, and only the -1 reset value forces it to
		// 0.
		if (mDuration > 0 && mTime <= mDuration) {
			mProgressBar.setProgress(mTime * PROGRESS_BAR_RESOLUTION / mDuration);
		} else if (mDuration == -1) {
			mProgressBar.setProgress(0);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The order matters: the layout must exist before initViews looks up children, and the
		// drawables and views must be set before setupClickListeners or syncViewState use them.
		LayoutInflater.from(getContext()).inflate(R.layout.player_controls, this, true);
		registerDrawables();
		initViews();
		setupClickListeners();
	}

	private void registerDrawables() {
		mImagePause = ResourcesCompat.getDrawable(getResources(), R.drawable.video_pause, null);
		mImagePlay = ResourcesCompat.getDrawable(getResources(), R.drawable.video_play, null);
		mImageFullscreen = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_fullscreen, null);
		mImageFullscreenBack = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_exit_fullscreen, null);
	}

	protected void initViews() {

		mProgressBar = (ProgressBar) findViewById(R.id.player_controls_progress);
		// Pairs with the formula in syncViewState, which scales progress to this maximum.
		mProgressBar.setMax(PROGRESS_BAR_RESOLUTION);
		mCurrentTimeText = (TextView) findViewById(R.id.player_controls_current_time);
		mTimeLeftText = (TextView) findViewById(R.id.player_controls_time_left);

		mPlayPause = (ImageButton) findViewById(R.id.player_controls_play_pause);
		mRewind = findViewById(R.id.player_controls_rewind);
		mFastForward = findViewById(R.id.player_controls_fast_forward);
		mPrevious = findViewById(R.id.player_controls_previous);
		mNext = findViewById(R.id.player_controls_next);

		mFullScreenButton = (ImageButton) findViewById(R.id.player_controls_fullscreen);
	}

	protected void setupClickListeners() {
		mPlayPause.setOnTouchListener(mKeepClickEventListener);
		mPlayPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener stays null until setListener is called, so clicks before then are
				// ignored.
				if (mListener != null) {
					mListener.onPlayToggle();
				}
			}
		});

		// seek, skip and fullscreen buttons are not wired on Fire TV
		if (!App.getConfiguration().isFireTv) {
			mRewind.setOnTouchListener(mKeepClickEventListener);
			mRewind.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRewind();
					}
				}
			});

			mFastForward.setOnTouchListener(mKeepClickEventListener);
			mFastForward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onFastForward();
					}
				}
			});

			mPrevious.setOnTouchListener(mKeepClickEventListener);
			mPrevious.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onPrevious();
					}
				}
			});

			mNext.setOnTouchListener(mKeepClickEventListener);
			mNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onNext();
					}
				}
			});

			mFullScreenButton.setOnTouchListener(mKeepClickEventListener);
			mFullScreenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onFullScreenToggle();
					}
				}
			});
		}
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void refreshVolume(int progress, int max) {
	}

	/**
	 * The button shows the exit icon while fullscreen and the enter icon otherwise.
	 */
	public void setFullscreen(boolean isFullscreen) {
		mFullScreen = isFullscreen;
		mFullScreenButton.setImageDrawable(mFullScreen ? mImageFullscreenBack : mImageFullscreen);
	}

	/**
	 * Clears playback state before showing the new video's age. The video and its date must be
	 * non-null.
	 */
	public void setVideo(Video video) {
		resetState();

		// Date.getTime gives milliseconds since the epoch. The base setAge ignores it; subclasses
		// override setAge to display it.
		setAge(video.getDate().getTime());
	}
}
