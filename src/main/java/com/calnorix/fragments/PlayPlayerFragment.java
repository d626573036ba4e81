/*
 * Player fragment that adds a video data panel, shown with the controls and in full screen. In
 * full screen it follows system UI visibility to show or hide the controls. Controls fade in and
 * out with animations, except on a tablet in full screen, where the base behaviour applies.
 */
package com.calnorix.fragments;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.models.Video;
import com.calnorix.views.widgets.player.VideoDataView;

public class PlayPlayerFragment extends PlayerFragment {
    private VideoDataView mVideoData;

    @Override
    protected void initViews(View view) {
        // Bound before super.initViews so it is already set if the base calls the overridden
        // setVideo or displayControls during that call.
        mVideoData = (VideoDataView) view.findViewById(R.id.video_extra_view);
        super.initViews(view);
    }

    @Override
    protected void setVideo(Video video) {
        super.setVideo(video);
        mVideoData.setVideo(video);
    }

    @Override
    protected void displayControls(boolean show) {
        if (show) {
            mVideoData.setVisibility(View.VISIBLE);
        } else {
            mVideoData.setVisibility(View.GONE);
        }
        super.displayControls(show);
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        super.setFullScreen(isFullScreen);
        // The listener is attached only while in full screen and removed on exit, so system bar
        // changes drive the controls only then.
        setSystemUiVisibilityChangeListener(isFullScreen ? uiVisibilityListener : null);
        mVideoData.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void changeControlsVisibility(boolean visible) {
        // With a remote player the controls stay shown once visible
        if (!mPlayerSwitcher.isLocalPlayer()) {
            // If the controls are already visible, nothing happens; otherwise visible is forced to
            // false, which below means fade in.
            if ( mPlayerControlsView.getVisibility() == View.VISIBLE) {
                return;
            }
            visible = false;
        }

        if (!App.getConfiguration().isTablet || !mIsFullscreen) {
            // The flag is read as the current state: true fades out to INVISIBLE, and false fades
            // in to VISIBLE. For example, a remote player with hidden controls arrives here as
            // false and fades them in.
            final int animationId = (visible) ? R.anim.fade_out : R.anim.fade_in;
            final int visibilty = (visible) ? View.INVISIBLE : View.VISIBLE;
            Animation fadeAnimation = AnimationUtils.loadAnimation(getContext(), animationId);
            mPlayerControlsView.startAnimation(fadeAnimation);
            // The listener is set right after startAnimation, and the final visibility applies
            // only when the fade ends.
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPlayerControlsView.setVisibility(visibilty);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            super.changeControlsVisibility(visible);
        }
    }

    private void setSystemUiVisibilityChangeListener(View.OnSystemUiVisibilityChangeListener listener) {
        Activity act = getActivity();
        if (act != null) {
            Window win = act.getWindow();
            if (win != null) {
                final View view = win.getDecorView();
                if (view != null) {
                    view.setOnSystemUiVisibilityChangeListener(listener);
                }
            }
        }
    }

    private View.OnSystemUiVisibilityChangeListener uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Controls show only when neither the hide-navigation flag nor the low-profile flag is
            // set: visibility 0 gives true, and LOW_PROFILE alone gives false.
            final boolean show = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                && (visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != View.SYSTEM_UI_FLAG_LOW_PROFILE;
            displayControls(show);
        }
    };
}
