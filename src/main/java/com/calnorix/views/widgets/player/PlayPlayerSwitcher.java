/*
 * Switches playback between a local player view and a cast player view as the cast session
 * connects, disconnects or is suspended. setDisplayedView keeps mPlayer pointing at whichever
 * child is shown, so every playback call goes to the visible player. stopCurrentPlayer saves the
 * outgoing player's position in mTime, and switchPlayer replays the current video from that
 * position when the receiver was newly launched. The cast callbacks are registered in resume and
 * removed in pause, so they arrive only while this view is resumed.
 */
package com.calnorix.views.widgets.player;

import android.content.Context;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.calnorix.R;
import com.calnorix.chromecast.ReconnectUtil;
import com.calnorix.chromecast.Utils;
import com.calnorix.communication.generated.model.EventChromecast;
import com.calnorix.communication.generated.model.EventVideoPlay;
import com.calnorix.communication.generated.model.EventVideoPlayHelper;
import com.calnorix.library.player.Player;
import com.calnorix.models.VideoListModel;
import com.calnorix.network.TrackerManager;
import com.calnorix.utils.CalnorixPreferences;

public class PlayPlayerSwitcher extends PlayerSwitcher {

	protected View mLocalPlayer;
	protected View mCastPlayer;

	/**
	 * Written only by stopCurrentPlayer. It is used once and then zeroed by a launched
	 * switchPlayer.
	 */
	private float mTime; // playback position saved when switching players
	private VideoCastManager mCastManager;
	private ReconnectUtil mReconnectUtils;

	/**
	 * Callback object passed to VideoCastManager; resume adds it and pause removes it.
	 */
	private VideoCastConsumer mConnectionConsumer = new VideoCastConsumerImpl() {

		@Override
		public void onConnected() {
			// Moves the display to the cast view as soon as the device connects, saving the local
			// position before the receiver app reports in.
			stopCurrentPlayer(mCastPlayer);
		}

		@Override
		public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
			// wasLaunched false means the receiver already had a session, so the player syncs
			// instead of restarting the video.
			switchPlayer(mCastPlayer, wasLaunched);
			TrackerManager.getInstance().addEvent(new EventChromecast());

			EventVideoPlayHelper.getInstance().setScreen(EventVideoPlay.ScreenEnum.CHROMECAST);
		}

		@Override
		public void onApplicationDisconnected(int errorCode) {
			switchToLocal();
		}

		@Override
		public void onDisconnected() {
			handleDisconnection();
		}

		@Override
		public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo routeInfo) {
			// Reconnect bookkeeping is delegated to ReconnectUtil, which handleDisconnection later
			// asks whether the link was only suspended.
			mReconnectUtils.onDeviceSelected(device, routeInfo);
		}

		@Override
		public void onConnectionSuspended(int cause) {
			Utils.showToast(getContext(), R.string.connection_temp_lost);
			mReconnectUtils.onConnectionSuspended();
		}

		@Override
		public void onConnectivityRecovered() {
			Utils.showToast(getContext(), R.string.connection_recovered);
		}

		// HELPERS

		/**
		 * Handles disconnection from Chromecast
		 */
		private void handleDisconnection() {
			// A suspended connection makes the disconnect unexpected, so reconnection is tried and
			// the cast view stays on screen.
			if (mReconnectUtils.isConnectionSuspended()) {
				// unexpected disconnection, lets try to reconnect
				mReconnectUtils.onDisconnected();
			} else {
				// normal disconnection, go back to the local player
				switchToLocal();
			}
		}
	};

	public PlayPlayerSwitcher(Context context) {
		super(context);
	}

	public PlayPlayerSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mCastManager = VideoCastManager.getInstance();

		mLocalPlayer = findViewById(R.id.local_player);
		mCastPlayer = findViewById(R.id.cast_player);

		mReconnectUtils = ReconnectUtil.getInstance(getContext());

		// Starts on the cast view if a session is already connected or still connecting, so a
		// rebuilt view rejoins an existing session.
		if (!mCastManager.isConnected() && !mCastManager.isConnecting()) {
			setDisplayedView(mLocalPlayer);
		} else {
			setDisplayedView(mCastPlayer);
		}

		// Needs a current user in CalnorixPreferences; its uuid is passed to the local player's
		// init.
		String userUUID = CalnorixPreferences.getInstance().getCurrentUser().getUuid();
		((Player) mLocalPlayer).init(userUUID, "http://player.videohost.example/2.2/player.min.html", true, false, "armPlay");
	}

	private void setDisplayedView(View childView) {
		// mPlayer must change together with the displayed child, or calls would go to a hidden
		// player.
		mPlayer = (Player) childView;

		setDisplayedChild(indexOfChild(childView));
	}

	private void switchPlayer(View player) {
		switchPlayer(player, true);
	}

	private void switchPlayer(View player, boolean wasLaunched) {
		// Skips stopping when the target is already shown, so mTime is not overwritten by the
		// target's own position.
		if (!player.equals(getCurrentView())) {
			stopCurrentPlayer(player);
		}

		// The listener is attached only to the active player; stopCurrentPlayer removes it from
		// the outgoing one.
		mPlayer.addListener(mListener);
		mPlayer.resume();

		// a newly launched player restarts the current video at the saved position
		if (wasLaunched) {
			play(VideoListModel.getInstance().getCurrent(), mTime);
			// Cleared so the saved position is not reused by a later launched switch.
			mTime = 0;
		} else {
			// Without a launch, the new player syncs its state instead of replaying the video.
			mPlayer.sync();
		}

		// Clears the controls' stored playback state after every switch.
		mListener.resetState();
	}

	@Override
	public void pause() {
		if (isLocalPlayer()) {
			((Player) mCastPlayer).pause();
		}
		// Must mirror resume's incrementUiCounter and addVideoCastConsumer one for one, so each
		// resume needs a matching pause.
		VideoCastManager.getInstance().decrementUiCounter();
		mCastManager.removeVideoCastConsumer(mConnectionConsumer);
		super.pause();
	}

	@Override
	public void videoNotFound() {
		if (isLocalPlayer()) {
			mPlayer.pause();
		}
	}

	@Override
	public void resume() {
		// Fetched again because resume may run before onFinishInflate has set the field.
		mCastManager = VideoCastManager.getInstance();
		if (isLocalPlayer()) {
			((Player) mCastPlayer).resume();
		} else {
			if (!mCastManager.isConnected()) {
				// The cast view is shown but the session is gone, so playback falls back to the
				// local player from the cast player's saved position.
				switchPlayer(mLocalPlayer);
			}
		}
		VideoCastManager.getInstance().incrementUiCounter();
		mCastManager.addVideoCastConsumer(mConnectionConsumer);
		super.resume();
	}

	private void stopCurrentPlayer(View player) {
		if (!player.equals(getCurrentView())) {
			// The position is read before pausing so a launched switch can resume from it.
			mTime = mPlayer.getTime();
			mPlayer.pause();
			mPlayer.removeListener(mListener);
			setDisplayedView(player);
		}
	}

	@Override
	public void showLoading(boolean isShowing) {
		// Forwards to whichever player is displayed.
		mPlayer.showLoading(isShowing);
	}

	private void switchToLocal() {
		stopCurrentPlayer(mLocalPlayer);
		// stopCurrentPlayer has already made the local view current, so switchPlayer's own check
		// skips a second stop.
		switchPlayer(mLocalPlayer);

		EventVideoPlayHelper.getInstance().setScreen(EventVideoPlay.ScreenEnum.DEVICE);
	}

	@Override
	public boolean isLocalPlayer() {
		// Decides by the displayed child's id, not by mPlayer.
		return (getCurrentView().getId() == R.id.local_player);
	}

	@Override
	public void pauseIfCasting() {
		// While the cast view is shown, a local player that is still playing would play alongside
		// the cast, so it is paused.
		if (!isLocalPlayer() && ((Player) mLocalPlayer).isPlaying()) {
			((Player) mLocalPlayer).pause();
		}
	}
}
