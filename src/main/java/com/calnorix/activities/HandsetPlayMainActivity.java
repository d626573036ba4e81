/*
 * Handset playback screen built on PlayMainActivity. It starts in portrait, and when it switches
 * to landscape it turns on fullscreen, which in turn hides the bars and drawers. The player view's
 * height comes from a width:height ratio resource and the control bar height, and it is applied
 * once the first layout is done. initViews runs from the base onCreate. It creates the Orientation
 * helper, finds the data fragment and registers a shared video-list listener that expands that
 * fragment whenever the current video changes. Opening the right drawer pauses the player and
 * closing it resumes playback, and list scroll events are passed on to the data fragment.
 */
package com.calnorix.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.calnorix.R;
import com.calnorix.fragments.videoData.HandsetVideoDataFragment;
import com.calnorix.fragments.videoList.HandsetVideoListFragment;
import com.calnorix.models.VideoListModel;
import com.calnorix.utils.Orientation;

public class HandsetPlayMainActivity extends PlayMainActivity
		implements HandsetVideoListFragment.Listener, Orientation.Listener {

	private Orientation mOrientation;
	private HandsetVideoDataFragment mVideoDataFragment;
	private View mPlayerView;
	private int mPlayerHeight;
	private VideoListModel.ListenerAdapter mVideoListListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has already run initViews, so mContent and mOrientation exist here; the
		// nested setFullscreen(false) returns early because mFullScreen starts false.
		setOrientation(Orientation.PORTRAIT);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_main_handset;
	}

	/* orientation is given in degrees: 0 is portrait, 90 is landscape */
	@Override
	public void setOrientation(int orientation) {
		// Only PORTRAIT maps to user-portrait; every other value picks sensor landscape, so either
		// landscape rotation follows the sensor.
		this.setRequestedOrientation((orientation == Orientation.PORTRAIT)
                ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		boolean shouldFitsSystemWindows = (orientation == Orientation.PORTRAIT);
		// mContent is assigned in the base initViews, so calls made before that point skip the
		// padding flag.
		if(mContent != null) {
			mContent.setFitsSystemWindows(shouldFitsSystemWindows);
		}

		// This cannot loop: setFullscreen stores the new flag before calling back into
		// setOrientation, so the nested setFullscreen sees no change and returns. For example,
		// LANDSCAPE leads to setFullscreen(true), which calls setOrientation(LANDSCAPE), whose
		// setFullscreen(true) returns at once.
		this.setFullscreen(orientation == Orientation.LANDSCAPE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The orientation sensor only runs while the activity is in the foreground; pausePlayer
		// and resumePlayer also switch it.
		mOrientation.disable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOrientation.enable();
	}

	@Override
	public void onDestroy(){
		// VideoListModel is a process-wide singleton, so the listener added in initViews has to be
		// removed here or the model keeps this activity reachable.
		VideoListModel.getInstance().removeListener(mVideoListListener);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		super.initViews();
		mOrientation = new Orientation(this);

		initPlayerView();

		mVideoDataFragment = (HandsetVideoDataFragment)getSupportFragmentManager()
				.findFragmentById(R.id.fragment_video_data);

		VideoListModel videoListModel = VideoListModel.getInstance();
		this.mVideoListListener = new VideoListModel.ListenerAdapter() {
			@Override
			public void onCurrentChange() {
				mVideoDataFragment.setCollapsed(false);
			}
		};
		videoListModel.addListener(this.mVideoListListener);

		mDrawerLayout.setDrawerListener(new HandsetDrawerListener());

	}

	private void initPlayerView() {
		// The float cast comes before the division, so a 16:9 ratio gives about 1.78 rather than
		// the integer 1.
		float ratio = (float)getResources().getInteger(R.integer.player_ratio_width)
				      /getResources().getInteger(R.integer.player_ratio_height);
		float controlsHeight = getResources().getDimension(R.dimen.video_control_height);

		WindowManager winMan = (WindowManager)getSystemService(Activity.WINDOW_SERVICE);
		Point size = new Point();
		winMan.getDefaultDisplay().getSize(size);
		int w = size.x;
		int h = size.y;
		// The shorter screen side is used as the portrait width, so the height is the same
		// whichever way the device is held when this runs.
		int screenWitdh = (w < h) ? w : h;

		// Example: a 1080-pixel short side with a 16:9 ratio gives 607.5, and adding a 48-pixel
		// control bar gives 655.5, which Math.round turns into 656.
		this.mPlayerHeight = Math.round(screenWitdh/ratio + controlsHeight);

		this.mPlayerView = findViewById(R.id.fragment_player);

		final ViewTreeObserver treeObserver = this.mPlayerView.getViewTreeObserver();
		if (treeObserver != null) {
			// Layout params may not exist before the first layout pass, so the height is applied
			// from a global layout callback.
			treeObserver.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							ViewGroup.LayoutParams lp = mPlayerView.getLayoutParams();
							if (lp != null) {
								lp.height = mPlayerHeight;
								mPlayerView.setLayoutParams(lp);

								ViewTreeObserver treeObserver = mPlayerView.getViewTreeObserver();
								if (treeObserver != null) {
									// The listener removes itself only after the height has been
									// set; while lp is null it stays registered and tries again on
									// the next layout.
									treeObserver.removeOnGlobalLayoutListener(this);
								}
							}
						}
					});
		}
	}

	private void pausePlayer() {
		this.mPlayerFragment.pause();
		this.mOrientation.disable();
	}

	private void resumePlayer() {
		this.mPlayerFragment.resume();
		this.mOrientation.enable();
	}

	private class HandsetDrawerListener extends DrawerListener {
		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			// Only the right-hand drawer pauses playback; the left menu drawer leaves the player
			// running.
			if( HandsetPlayMainActivity.this.mDrawerLayout.checkDrawerViewGravity(drawerView, Gravity.RIGHT) ){
				pausePlayer();
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
			if( HandsetPlayMainActivity.this.mDrawerLayout.checkDrawerViewGravity(drawerView, Gravity.RIGHT) ){
				resumePlayer();
			}
		}

	}

	@Override
	protected void setPlayerSize(){
		ViewGroup.LayoutParams lp = this.mPlayerView.getLayoutParams();
		if(lp != null){
			// Fullscreen fills the parent in both directions; otherwise the width fills the parent
			// and the height is the fixed portrait height.
			if(this.mFullScreen) {
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			else{
				lp.height = this.mPlayerHeight;
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}

			this.mPlayerView.setLayoutParams(lp);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The fragment is looked up in initViews, so scroll events that arrive earlier are
		// dropped.
		if(this.mVideoDataFragment != null){
			this.mVideoDataFragment.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(this.mVideoDataFragment != null){
			this.mVideoDataFragment.onScrollStateChanged(view, scrollState);
		}
	}
}
