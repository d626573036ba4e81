/*
 * Abstract activity that plays a newscast picked from the launching intent and adds a Cast button.
 * loadNewscast gets a video id from the intent extras or from an ACTION_VIEW link through
 * getVideoUuid. It then resyncs the player if that video is already current, requests it if not,
 * or falls back to the general newscast. onCreateOptionsMenu creates the media route item. A cast
 * consumer, registered only between onResume and onPause, waits one second after a cast device
 * appears and then shows a single-time introductory overlay on that item. Entering fullscreen
 * removes the overlay.
 */
package com.calnorix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.widgets.IntroductoryOverlay;
import com.calnorix.R;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotFoundException;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.toReorganize.streams.UserDataHolder;
import com.calnorix.utils.VideoJsonUtil;
import com.calnorix.utils.VideoRequests;
import com.calnorix.views.widgets.menu.NewscastModelItemText;

public abstract class PlayMainActivity extends MainActivity {

	/**
	 * Accepts exactly 24 hexadecimal characters in either case, e.g. "0123456789abcdef01234567"; a
	 * last path segment of any other length or content is rejected.
	 */
	private static final String VIDEO_UUID_PATTERN = "^[a-fA-F\\d]{24}$";
	/**
	 * Pause between a cast device appearing and the check that shows the overlay.
	 */
	private static final int DELAY_MILLIS = 1000;

	private MenuItem mMediaRouteMenuItem;
	private VideoCastManager mCastManager;
	private VideoCastConsumer mOverlayConsumer;
	private IntroductoryOverlay mOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCastManager = VideoCastManager.getInstance();
		// Only the arrival of a cast device is handled; a false availability does nothing, and an
		// overlay that is already showing is left as it is.
		mOverlayConsumer = new VideoCastConsumerImpl() {

			@Override
			public void onCastAvailabilityChanged(boolean castPresent) {
				if (castPresent) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// The overlay is shown only if the route button is still visible when
							// the delayed check runs.
							if (mMediaRouteMenuItem.isVisible()) {
								showOverlay();
							}
						}
					}, DELAY_MILLIS);
				}
			}
		};
	}

	@Override
	protected void loadNewscast() {
		try {
			String videoUuid = getVideoUuid();
			// A link without a valid id has already been shown as not found, so nothing is requested.
			if (videoUuid == null) {
				return;
			}

			// If the requested id is already the model's current video, the player is resynced and
			// the same video is not fetched again.
			if (VideoListModel.getInstance().getCurrent() != null && VideoListModel.getInstance().getCurrent().getUuid().equals(videoUuid)) {
				mPlayerFragment.sync();
			} else {
				VideoRequests.getInstance().requestNewscast(videoUuid);
			}
		} catch (NotFoundException e) {
			// Reached when the intent has no extras and is not a view link, so there is no
			// specific video to open.
			try {
				// An existing newscast list of more than five items is reused and marked as the
				// playing stream. A shorter list, another stream type, or a model that throws
				// NotReadyException leads to a fresh request for the default newscast.
				if (VideoListModel.getInstance().getItemsSize() > 5 && VideoListModel.getInstance().getStreamType().equals(StreamEnum.NEWSCAST)) {
					mPlayerFragment.sync();
					UserDataHolder.getInstance().setPlayingStream(NewscastModelItemText.NEWSCAST_ID);
					mFragmentMenu.dataChanged();
				} else {
					VideoRequests.getInstance().requestNewscast();
				}
			} catch (NotReadyException e1) {
				VideoRequests.getInstance().requestNewscast();
			}
		}
	}

	/**
	 * Extras take precedence over intent data. Only an ACTION_VIEW intent with a URI is read as a
	 * link; anything else throws NotFoundException. A link whose id is not valid is shown as not
	 * found and gives null.
	 */
	private String getVideoUuid() throws NotFoundException {
		String videoUuid = null;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			videoUuid = VideoJsonUtil.getVideoUuid(extras);
		} else {
			String action = intent.getAction();
			Uri uri = intent.getData();
			if (Intent.ACTION_VIEW.equals(action) && uri != null) {
				// For a link ending in a 24-hex-digit segment, that segment is the video id.
				videoUuid = uri.getLastPathSegment();
				if (videoUuid == null || !videoUuid.matches(VIDEO_UUID_PATTERN)) {
					log.w("video wrong pattern ", intent.getDataString());
					onVideoNotFound();
					videoUuid = null;
				}
				// Clearing the action uses the link only once: on the next call the intent is no
				// longer ACTION_VIEW, so NotFoundException is thrown and the fallback path runs.
				getIntent().setAction(null);
			} else {
				throw new NotFoundException();
			}
		}
		return videoUuid;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.newscast, menu);
		// The returned item is kept so the overlay can anchor to it and check its visibility.
		mMediaRouteMenuItem = mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mPlayerFragment.refreshVolume();
				// Returning false leaves the key unconsumed, so the normal volume change still
				// happens after the player refreshes.
				consumed = false;
				break;
			default:
				consumed = super.onKeyDown(keyCode, event);
				break;
		}
		return consumed;
	}

	@Override
	protected void onResume() {
		// Pairs with the removal in onPause, so availability callbacks arrive only while the
		// activity is in the foreground.
		mCastManager.addVideoCastConsumer(mOverlayConsumer);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mCastManager.removeVideoCastConsumer(mOverlayConsumer);
		super.onPause();
	}

	@Override
	public boolean setFullscreen(boolean isFullscreen) {
		// A fullscreen player hides the toolbar the overlay points at, so the overlay is removed.
		if (isFullscreen && mOverlay != null) {
			mOverlay.remove();
		}
		return super.setFullscreen(isFullscreen);
	}

	private void showOverlay() {
		// setSingleTime has the cast library show this overlay only once, not on every
		// availability change.
		mOverlay = new IntroductoryOverlay.Builder(PlayMainActivity.this).setMenuItem(mMediaRouteMenuItem)
				.setTitleText(R.string.intro_overlay_text).setSingleTime().build();
		mOverlay.show();
	}
}
