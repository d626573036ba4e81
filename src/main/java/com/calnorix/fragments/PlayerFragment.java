/*
 * Runs the video player screen. It connects a player switcher, a control bar, an ad overlay, an
 * interstitial view and a touch-catching container to listeners that turn player events into UI
 * state, into moves through the shared VideoListModel, and into play and watch tracking. When the
 * model's current item changes, setVideo hands the new video to the switcher; the switcher's
 * callbacks then update the controls and the trackers. At the end of a video or after an error,
 * the code either moves to the next item or shows the interstitial. initViews (from onCreateView)
 * must run before onStart, onResume or any public method, because they all use the fields it
 * assigns.
 */
package com.calnorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.model.EventVideoPlay;
import com.calnorix.communication.generated.model.EventVideoPlayHelper;
import com.calnorix.communication.generated.model.VideoFormat;
import com.calnorix.library.player.Player;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.Vote;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.network.Stats;
import com.calnorix.toReorganize.utils.ViewHelper;
import com.calnorix.toReorganize.view.ClickCatchNonInterceptingRelativeLayout;
import com.calnorix.utils.Logger;
import com.calnorix.utils.Utils;
import com.calnorix.utils.VideoRequests;
import com.calnorix.utils.WatchedVideoHelper;
import com.calnorix.views.widgets.player.AdView;
import com.calnorix.views.widgets.player.PlayerControlsView;
import com.calnorix.views.widgets.player.PlayerInterstitialView;
import com.calnorix.views.widgets.player.PlayerSwitcher;

import java.util.ArrayList;
import java.util.List;

public class PlayerFragment extends Fragment {

    private static final String TAG = PlayerFragment.class.getSimpleName();
    private static final Logger log = Logger.getLogger(PlayerFragment.class);
    /**
     * Step used by both fast-forward and rewind from the control bar.
     */
    private static final int FF_RW_SECONDS = 10;
    
    private UserActionListener mListener;
    /**
     * Static, so every instance shares it; it stays "Undefined" until a player reports ready
     * through onReady.
     */
    private static String sPlayerVersion = "Undefined";

    private VideoListModel mVideoListModel;
    private ClickCatchNonInterceptingRelativeLayout mPlayerContainer;
    private EventVideoPlayHelper mPlayEventHelper = EventVideoPlayHelper.getInstance();
    /**
     * Set by onVideoError and cleared by onVideoLoading; onVideoEnded reads it to move to the next
     * video without showing the interstitial.
     */
    private boolean mVideoWithError;

    
    // Widgets
    protected PlayerInterstitialView mPlayerInterstitialView;
    protected PlayerControlsView mPlayerControlsView;
    protected PlayerSwitcher mPlayerSwitcher;
    private AdView mAdView;
    
    /**
     * Read by hideControls to decide whether the window's fullscreen state follows the controls;
     * only setFullScreen changes it here.
     */
    protected boolean mIsFullscreen;
    
    public PlayerFragment() {
    }
    
    /**
     * Negates the flag because changeControlsVisibility takes a hide flag, so
     * displayControls(true) shows the controls.
     */
    protected void displayControls(boolean displayed) {
        changeControlsVisibility(!displayed);
    }

    public static String getPlayerVersion() {
        return sPlayerVersion;
    }

    
    /**
     * Registered on the switcher in initViews. Video and ad callbacks share onPlaying, onPausing
     * and onTime so the control bar reacts the same way to both; they differ only in ad overlay
     * visibility and whether seeking is allowed.
     */
    private Player.Listener mPlayerListener = new Player.ListenerAdapter() {

        private void onPlaying() {
            mPlayerSwitcher.pauseIfCasting();
            mPlayerControlsView.setPlaying(true);
            mPlayerSwitcher.showLoading(false);

        }

        private void onPausing() {
            mPlayerControlsView.setPlaying(false);
        }

        // Both values are rounded before they reach the control bar, so a position of 12.6 shows
        // as 13.
        private void onTime(float currentTime, float duration) {
            mPlayerSwitcher.pauseIfCasting();
            mPlayerControlsView.setTime(Math.round(currentTime));
            mPlayerControlsView.setDuration(Math.round(duration));
        }

        @Override
        public void onVideoLoading() {
            // The flag is reset for every new load, so an error only affects the end of the video
            // that raised it.
            mVideoWithError = false;
            mPlayerSwitcher.pauseIfCasting();
            WatchedVideoHelper.getInstance().videoEnded();
            WatchedVideoHelper.getInstance().videoStart();
        }

        @Override
        public void onVideoPlaying() {
            onPlaying();
            mAdView.hide();
            mPlayerControlsView.setAllowSeek(true);
        }

        @Override
        public void onAdPlaying() {
            // Seeking stays off while an ad runs; onVideoPlaying or onAdEnded turn it back on.
            mAdView.show();
            onPlaying();
            mPlayerControlsView.setAllowSeek(false);

        }

        @Override
        public void onReady() {
            sPlayerVersion = mPlayerSwitcher.getVersion();
        }

        @Override
        public void onVideoPausing() {
            onPausing();
        }

        @Override
        public void onAdPausing() {
            onPausing();
        }

        @Override
        public void onVideoTime(float currentTime, float duration) {
            onTime(currentTime, duration);
            // The same rounded position feeds both the play-event helper and the watch helper, so
            // the two always record the same second.
            int time = Math.round(currentTime);
            mPlayEventHelper.setRead(time);
            WatchedVideoHelper.getInstance().updateTime(time);
        }

        @Override
        public void onAdSkippable() {
            mAdView.showSkip();
        }

        @Override
        public void onAdEnded() {
            mAdView.hide();
            // The loading indicator stays up after an ad until the video reports playing, because
            // onPlaying hides it.
            mPlayerSwitcher.showLoading(true);
            mPlayerControlsView.setAllowSeek(true);
        }

        @Override
        public void onVideoEnded() {
            log.v("on video ended");
            Video currentVideo = mVideoListModel.getCurrent();

            // && binds tighter than ||, so this branch runs when a next video exists and either
            // the current video has a vote or the device is not Fire TV. Example: Fire TV, a next
            // video exists, no vote: the branch is skipped. If the error flag is set, the next
            // branch advances; otherwise the interstitial shows in NEXT mode.
            if (currentVideo != null && currentVideo.getVote() != null &&
                    mVideoListModel.hasNext() || (!App.getConfiguration().isFireTv && mVideoListModel.hasNext()) ) {
                mVideoListModel.next();
                mPlayerSwitcher.showLoading(true);
            } else if (mVideoWithError && mVideoListModel.hasNext()) {
                mVideoListModel.next();
                // Returning here skips the VIDEO_ENDED event below, so an errored video is logged
                // only as VIDEO_ERROR.
                return;
            } else {
                mPlayerInterstitialView.requestFocusThumbsUp();
                // The second argument is true when the stream size is zero; the list name is
                // passed for display.
                mPlayerInterstitialView.setMode(mVideoListModel.hasNext() ? PlayerInterstitialView.Mode.NEXT
                                : PlayerInterstitialView.Mode.END,
                        mVideoListModel.getStreamSize() == 0,
                        mVideoListModel.getName());

                mPlayerInterstitialView.start();
            }
            mPlayEventHelper.addEvent(EventVideoPlay.ReasonEnum.VIDEO_ENDED);
        }

        @Override
        public void onAdTime(float currentTime, float duration) {
            // The countdown shows the remaining ad time; a duration of 30 and a current time of 12
            // give 18.
            mAdView.setCountDown(duration - currentTime);
            onTime(currentTime, duration);
        }

        @Override
        public void onVideoError(String errorMessage) {

            Video video = mVideoListModel.getCurrent();

            // With no current video the error is only logged and the error flag stays unchanged.
            if (video == null) {
                Utils.logVideoNull("log video error");
            }
            else {
                logVideoError(video, errorMessage);
                mVideoWithError = true;
                mPlayEventHelper.addEvent(EventVideoPlay.ReasonEnum.VIDEO_ERROR);
                WatchedVideoHelper.getInstance().videoEnded();
                // getStreamType throws NotReadyException before the stream type is set; only the
                // stats call is skipped then, and the flag and events above are already recorded.
                try {
                    Stats.trackEventVideoError(video.getUuid(), errorMessage, mVideoListModel.getStreamType());
                } catch (NotReadyException e) {
                    log.d("StreamType not set yet");
                }
            }
        }

        @Override
        public void resetState() {
            mPlayerControlsView.resetState();
            refreshVolume();
        
            // Outside Fire TV, local playback uses the normal panel background, while other
            // playback gets a transparent panel that is forced visible.
            if (!App.getConfiguration().isFireTv) {
                if (mPlayerSwitcher.isLocalPlayer()) {
                    mPlayerControlsView.setBackgroundColor(getResources().getColor(R.color.video_controls_panel_bg));
            
                } else {
                    mPlayerControlsView.setBackgroundColor(getResources().getColor(R.color.wup_transparent));
                    mPlayerControlsView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    
    /**
     * Maps control-bar actions onto the switcher, the list model and the optional outer listener.
     */
    protected PlayerControlsView.Listener mControlListener = new PlayerControlsView.Listener() {

        @Override
        public void onPlayToggle() {
            mPlayerSwitcher.toggle();
        }

        @Override
        public void onFastForward() {
            log.v(TAG, "onPlayToggle");
            mPlayerSwitcher.fastForward(FF_RW_SECONDS);
        }

        @Override
        public void onRewind() {
            mPlayerSwitcher.rewind(FF_RW_SECONDS);
        }

        @Override
        public void onNext() {
            log.v(TAG, "on next");
            mPlayEventHelper.addEvent(EventVideoPlay.ReasonEnum.SKIP_VIDEO);
            mVideoListModel.next();

        }
        
        @Override
        public void onPrevious() {
            log.v(TAG, "on prev");
            mPlayEventHelper.addEvent(EventVideoPlay.ReasonEnum.PREVIOUS_VIDEO);
            mVideoListModel.previous();
        }

        @Override
        public void onVote(Vote vote) {
            final Video video = mVideoListModel.getCurrent();
            // Pressing the current vote again clears it to null; a different vote replaces it.
            final Vote newVote = video.getVote() == vote ? null : vote;
            video.setVote(newVote);

            WatchedVideoHelper.getInstance().updateVote(newVote);

            // Only a down vote skips ahead. The model advances before SKIP_VIDEO is recorded.
            if (newVote == Vote.VOTE_DOWN) {
                mVideoListModel.next();
                mPlayEventHelper.addEvent(EventVideoPlay.ReasonEnum.SKIP_VIDEO);
            }
        }

        @Override
        public void onFullScreenToggle() {
            log.v(TAG, "onFullScreenToggle");
            // mListener is null until setListener is called, and these actions are ignored until
            // then.
            if (mListener != null) {
                mListener.onToggleFullScreen();
            }
        }

        @Override
        public void onShare() {
            log.v(TAG, "onShare");
            if (mListener != null) {
                mListener.onShare();
            }
        }

        @Override
        public void onVolumeChanged(int seekValue, boolean fromUser) {
            mPlayerSwitcher.onVolumeChanged(seekValue, fromUser);
        }
    };
    
    /**
     * Added in onStart and removed in onStop, so list changes drive playback only while the
     * fragment is started. Each change plays the new current video and stops any running
     * interstitial.
     */
    VideoListModel.ListenerAdapter mVideoChangedListener = new VideoListModel.ListenerAdapter() {

        @Override
        public void onCurrentChange() {
            log.v(TAG, "on current change");
            setVideo(mVideoListModel.getCurrent());
            mPlayerInterstitialView.stop();
        }
    };
    
    /**
     * Taps on the container toggle the controls. A left swipe goes to the previous video and a
     * right swipe to the next, and each records the matching play event first.
     */
    private ClickCatchNonInterceptingRelativeLayout.Listener mTouchEventsListener = new ClickCatchNonInterceptingRelativeLayout.Listener() {

        @Override
        public void onScreenTapped() {

            toggleControls();
        }

        @Override
        public void onSwipeLeft() {

            EventVideoPlayHelper.getInstance().addEvent(EventVideoPlay.ReasonEnum.PREVIOUS_VIDEO);
            VideoListModel.getInstance().previous();
        }

        @Override
        public void onSwipeRight() {

            EventVideoPlayHelper.getInstance().addEvent(EventVideoPlay.ReasonEnum.SKIP_VIDEO);
            VideoListModel.getInstance().next();
        }
    };
        
    /**
     * Tags the error as YOUTUBE if any format of the video has that type, otherwise as NATIVE. A
     * channel tag is added only when both the channel and its name are non-null.
     */
    private void logVideoError(Video video, String errorMessage) {

        String type = "NATIVE";
        for (VideoFormat videoFormat : video.getFormats()) {

            if (videoFormat.getType().equals("YOUTUBE")) {

                type = "YOUTUBE";
                break;
            }
        }

        List<Pair<String, String>> tags = new ArrayList<Pair<String, String>>();
        tags.add(new Pair<>("video-error", errorMessage));
        tags.add(new Pair<>("video-type", type));

        if (video.getChannel() != null && video.getChannel().getName() != null) {
            tags.add(new Pair<>("channel", video.getChannel().getName()));
        }

        log.e(tags, "Video player error");
    }

    @Override
    public void onResume() {
        mPlayerSwitcher.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mPlayerSwitcher.pause();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before refreshVolume, which reads both the switcher and the control
        // bar.
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        initViews(view);
        refreshVolume();

        return view;
    }

    protected void initViews(View view) {
        mPlayerControlsView = (PlayerControlsView) view.findViewById(R.id.player_controls);
        mAdView = (AdView) view.findViewById(R.id.player_ad);
        // Skipping an ad shows the loading indicator, since the video itself comes next.
        mAdView.setOnSkipListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPlayerSwitcher.adSkip();
                    mPlayerSwitcher.showLoading(true);
                }
            });
        mPlayerControlsView.setListener(mControlListener);

        // Assigned here rather than at construction, so onStart's addListener depends on the view
        // having been created first.
        mVideoListModel = VideoListModel.getInstance();
        
        mPlayerInterstitialView = (PlayerInterstitialView) view.findViewById(R.id.interstitial);
        mPlayerInterstitialView.setListener(getInterstitialListener());

        mPlayerSwitcher = (PlayerSwitcher) view.findViewById(R.id.player_switcher);
        mPlayerSwitcher.addListener(mPlayerListener);
        mPlayerContainer = (ClickCatchNonInterceptingRelativeLayout) view.findViewById(R.id.player_layout);
        mPlayerContainer.setListener(mTouchEventsListener);

        // Keep the parent from intercepting touch events on the PlayerControlsView until the touch ends.
        mPlayerControlsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                // Masking keeps only the action code. Returning false lets the controls handle the
                // touch as usual.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mVideoListModel.addListener(mVideoChangedListener);
    }

    /**
     * Subclasses can override this to supply their own InterstitialListener.
     */
    protected InterstitialListener getInterstitialListener() {
        return new InterstitialListener();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.newscast, menu);
    }

    public void setListener(UserActionListener listener) {
        this.mListener = listener;
    }
    
    public void pause() {
        mPlayerSwitcher.pause();
    }
    
    public void resume() {
        mPlayerSwitcher.resume();
        // Volume is read again after resuming, so the volume bar matches the player's current
        // level.
        refreshVolume();
    }
    
    protected void setVideo(Video videoModel) {
        log.v(TAG, "setVideo");
        
        // The ad overlay is hidden and the loading indicator shown for each new video; the player
        // callbacks later replace them.
        mAdView.hide();
        mPlayerControlsView.setVideo(videoModel);
        mPlayerSwitcher.play(videoModel);
        mPlayerSwitcher.showLoading(true);
    }
    
    /**
     * Only reveals hidden controls and never hides them.
     */
    public void backPressed() {
        if (mPlayerControlsView.getVisibility() == View.GONE) {
            mPlayerControlsView.setVisibility(View.VISIBLE);
        }
    }

    private void toggleControls() {
        hideControls(mPlayerControlsView.getVisibility() == View.VISIBLE);
    }
    
    protected void hideControls(boolean hide) {
        // getActivity() must be non-null here, so this only works while the fragment is attached.
        View decorView = getActivity().getWindow().getDecorView();
        changeControlsVisibility(hide);
        if (mIsFullscreen) {
            // In fullscreen the window's system fullscreen state follows the same hide flag as the
            // controls.
            ViewHelper.toggleFullscreen(decorView, hide);
        }
    }

    protected void changeControlsVisibility(boolean isVisible) {
        if (isVisible) {
            mPlayerControlsView.setVisibility(View.GONE);
        } else {
            // The flag is inverted: true hides the controls and false shows them. displayControls,
            // toggleControls and hideControls all depend on this.
            mPlayerControlsView.setVisibility(View.VISIBLE);
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        mIsFullscreen = isFullScreen;
        mPlayerControlsView.setFullscreen(isFullScreen);
        // The control bar and the touch container both get the flag, and mIsFullscreen keeps it
        // for hideControls.
        mPlayerContainer.setFullscreen(isFullScreen);
    }
    
    public void refreshVolume() {
        // Pulls the current and maximum volume from the switcher, so it needs initViews to have
        // run.
        mPlayerControlsView.refreshVolume(mPlayerSwitcher.getCurrentVolume(), mPlayerSwitcher.getMaxVolume());
    }

    @Override
    public void onStop() {
        mVideoListModel.removeListener(mVideoChangedListener);
        super.onStop();
    }

    public void videoNotFound() {

        mPlayerSwitcher.videoNotFound();
        // When this interstitial ends, InterstitialListener.onEnd calls sync if there is still a
        // current video.
        mPlayerInterstitialView.setMode(PlayerInterstitialView.Mode.VIDEO_NOT_FOUND);
        mPlayerInterstitialView.start();
    }

    public void sync() {
        mPlayerSwitcher.sync();
    }

    /**
     * Decides what happens when an interstitial ends and handles votes cast on it. onStart and
     * onStop do nothing.
     */
    protected class InterstitialListener implements PlayerInterstitialView.Listener {

        @Override
        public void onStart() {
            
        }

        @Override
        public void onEnd(PlayerInterstitialView.Mode mode) {

            // VIDEO_NOT_FOUND with a current video syncs the switcher. Any other case advances if
            // a next video exists, and otherwise requests a new newscast.
            if (mode.equals(PlayerInterstitialView.Mode.VIDEO_NOT_FOUND) && VideoListModel.getInstance().getCurrent() != null) {
                mPlayerSwitcher.sync();
            } else if (mVideoListModel.hasNext()) {
                mVideoListModel.next();
                mPlayerSwitcher.showLoading(true);
            } else {
                VideoRequests.getInstance().requestNewscast();
            }
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onVote(Vote vote) {

            // Uses the same toggle rule as the control bar, but advances after any vote, even a
            // cleared one, and records no play event.
            Video video = mVideoListModel.getCurrent();

            if (video == null) {
                Utils.logVideoNull("onVote");
            }
            else {
                Vote newVote = video.getVote() == vote ? null : vote;

                video.setVote(newVote);
                WatchedVideoHelper.getInstance().updateVote(newVote);

                mVideoListModel.next();
            }
        }
    }
}
