/*
 * Fire TV player fragment that routes the activity's key events into the control listener and
 * tracks whether an interstitial is on screen. It also hides the player controls whenever full
 * screen is entered.
 */
package com.calnorix.fragments;

import android.view.View;

import com.calnorix.activities.FireTvMainActivity;
import com.calnorix.models.Vote;
import com.calnorix.views.widgets.player.PlayerInterstitialView;

public class FireTvPlayerFragment extends PlayerFragment {
    /**
     * True from the interstitial's onStart until onEnd, onVote or onStop; it is read through
     * isInterstitial.
     */
    private boolean mIsInterstitial = false;

    /**
     * The activity's key-event hub then forwards presses to mControlListener.
     */
    public void setKeyEventsListener(FireTvMainActivity.KeyEvents keyEvents) {
        keyEvents.setListener(mControlListener);
    }

    @Override
    protected InterstitialListener getInterstitialListener() {
        return new FireTvInterstitialListener();
    }

    private class FireTvInterstitialListener extends InterstitialListener {
        @Override
        public void onEnd(PlayerInterstitialView.Mode mode) {
            super.onEnd(mode);
            mIsInterstitial = false;
        }

        @Override
        public void onVote(Vote vote) {
            super.onVote(vote);
            mIsInterstitial = false;
        }

        @Override
        public void onStart() {
            super.onStart();
            mIsInterstitial = true;
        }

        @Override
        public void onStop() {
            super.onStop();
            mIsInterstitial = false;
        }
    }

    public boolean isInterstitial() {
        return mIsInterstitial;
    }

    public void changeFocus(int keyCode) {
        // Passes the key code on to the interstitial view, which handles the focus move.
        mPlayerInterstitialView.changeFocus(keyCode);
    }

    @Override
    protected void hideControls(boolean hide) {
        if (hide) {
            mPlayerControlsView.setVisibility(View.GONE);
        } else {
            mPlayerControlsView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
        super.setFullScreen(isFullScreen);
        // Entering full screen hides the controls (GONE), and leaving it shows them again.
        hideControls(isFullScreen);
    }
}
