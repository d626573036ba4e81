/*
 * Fire TV main screen driven by remote and game-controller keys. An idle timer puts the player
 * into fullscreen FULLSCREEN_TIME ms after the last key release. Each key press stops the timer
 * and each release restarts it. In fullscreen, focus is parked on a dedicated view, and keys are
 * routed to player actions through KeyEvents, which initViews hands to the player fragment. The
 * menu is a left drawer. A one-time tip popup points to it until the menu is first opened, and
 * that state is persisted in preferences.
 */
package com.calnorix.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.calnorix.R;
import com.calnorix.fragments.FireTvPlayerFragment;
import com.calnorix.toReorganize.view.CalnorixDialog;
import com.calnorix.utils.VideoRequests;
import com.calnorix.utils.CalnorixPreferences;
import com.calnorix.views.widgets.player.PlayerControlsView;

public class FireTvMainActivity extends MainActivity {
    /**
     * 5000 ms of no key activity, outside an open menu, switches to fullscreen.
     */
    private static final long FULLSCREEN_TIME = 5 * 1000;

    private Handler mFullscreenHandler = new Handler();
    private KeyEvents mKeyEvents = new KeyEvents();

    private PopupWindow mMenuTip;
    private View mMenuTipLayout;
    /**
     * Cached copy of the persisted flag; set true the first time openMenu runs.
     */
    private boolean mMenuTipSeen;
    private CalnorixPreferences mPrefs;

    /**
     * Holds focus while fullscreen (see lockFocus), so D-pad keys do not move focus among the
     * controls underneath.
     */
    private View mFocusedFullScreenView;

    @Override
    protected void loadNewscast() {
        VideoRequests.getInstance().requestNewscast();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setContentPadding() {}

    @Override
    protected void initViews() {
        super.initViews();

        mPrefs = CalnorixPreferences.getInstance();

        mFocusedFullScreenView = findViewById(R.id.fullscreen_focused_view);

        // Read here so showMenuTipIfNotSeen, called from onPostCreate, sees the stored value.
        mMenuTipSeen = mPrefs.wasMenuTipSeen();
        ((FireTvPlayerFragment) mPlayerFragment).setKeyEventsListener(mKeyEvents);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The idle timer starts as soon as the screen is created.
        resetFullScreenTimer();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuTipLayout = inflater.inflate(R.layout.menu_tip, (FrameLayout) findViewById(R.id.menu_tip));
        // The last argument makes the popup non-focusable, so key events keep going to the
        // activity.
        mMenuTip = new PopupWindow(mMenuTipLayout, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, false);

        showMenuTipIfNotSeen();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Holding a key sends repeated key-down events, which keep the timer stopped until
        // release.
        stopFullScreenTimer();
        boolean handled = true;
        // Repeat count is 0 for the first key-down and grows while the key is held; several
        // branches act only on 0.
        int count = event.getRepeatCount();
        View focus = getCurrentFocus();
        if (mFullScreen) {
            // During an interstitial, only back-type keys (exit fullscreen) and left/right (focus
            // change inside the player) do anything. Other keys still report handled.
            if (((FireTvPlayerFragment) mPlayerFragment).isInterstitial()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_BUTTON_B:
                    case KeyEvent.KEYCODE_BUTTON_Y:
                        onBackPressed();
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        mKeyEvents.onFocusChange(keyCode);
                        break;
                }
            } else {
                // In fullscreen, onBackPressed leaves fullscreen. So MENU first exits and then
                // toggles the menu, CENTER/PLAY first exits and then toggles playback, and seek
                // keys act without exiting.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_BUTTON_Y:
                        // MENU, Y
                        onBackPressed();
                        toggleMenu();
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_BUTTON_A:
                        // DPAD_CENTER, PLAY_PAUSE, A
                        if (count != 0) {
                            // ignore repeat key presses
                        } else {
                            onBackPressed();
                            mKeyEvents.onPlayPauseToggle();
                        }
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    case KeyEvent.KEYCODE_BUTTON_R1:
                        // FAST_FORWARD, R1
                        mKeyEvents.onForward();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_BUTTON_L1:
                        // REWIND, L1
                        mKeyEvents.onBackWard();
                        break;
                    default:
                        onBackPressed();
                        break;
                }
            }
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_Y:
                    // MENU, Y
                    if (count != 0) {
                        // ignore repeat key presses
                    } else {
                        toggleMenu();
                    }
                    break;
                // Only the media key toggles playback here. DPAD_CENTER and A fall to default and
                // reach the focused view through super.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (count == 0) {
                        mKeyEvents.onPlayPauseToggle();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                case KeyEvent.KEYCODE_BUTTON_R1:
                    // FAST_FORWARD, R1
                    mKeyEvents.onForward();
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_BUTTON_L1:
                    // REWIND, L1
                    mKeyEvents.onBackWard();
                    break;
                default:
                    // Focus hand-offs between the video list, the drawer menu and the play/pause
                    // control. Pressing left from play/pause opens the menu if closed.
                    if (focus != null) {
                        if (focus.getId() == R.id.video_list && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            // consumed only when the focus moves to the open menu
                            handled = isMenuOpen();
                            if (handled) {
                                mFragmentMenu.requestFocus();
                            }
                            break;
                        }
                        // Returning false leaves the system's default focus search to move right
                        // out of the menu.
                        if (mFragmentMenu.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            if (isMenuOpen()) {
                                mFragmentMenu.setLastFocusItem();
                            }
                            handled = false;
                            break;
                        }
                        if (focus.getId() == R.id.player_controls_play_pause && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (!isMenuOpen()) {
                                openMenu();
                            } else {
                                mFragmentMenu.requestFocus();
                            }
                            break;
                        }
                    }
                    // All remaining keys go to MainActivity's handling, and its result is
                    // returned.
                    handled = super.onKeyDown(keyCode, event);
                    break;
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Restarting on release means fullscreen begins FULLSCREEN_TIME ms after the last key is
        // let go.
        resetFullScreenTimer();
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Outside fullscreen, back asks for quit confirmation through a dialog instead of finishing
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if(mFullScreen) {
            unlockFocus();
            setFullscreen(false);
        } else {
            CalnorixDialog dialog = CalnorixDialog.newInstance(CalnorixDialog.DialogType.CONFIRM_QUIT);
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public boolean setFullscreen(boolean flag) {
        super.setFullscreen(flag);
        if(flag) {
            lockFocus();
            stopFullScreenTimer();
        } else {
            resetFullScreenTimer();
        }

        showMenuTipIfNotSeen();

        return flag;
    }

    public void resetFullScreenTimer() {
        // Removing before posting keeps at most one pending fullscreen runnable.
        mFullscreenHandler.removeCallbacks(mFullscreenRunnable);
        mFullscreenHandler.postDelayed(mFullscreenRunnable, FULLSCREEN_TIME);
    }

    public void stopFullScreenTimer() {
        mFullscreenHandler.removeCallbacks(mFullscreenRunnable);
    }

    private void toggleMenu() {
        if (isMenuOpen()) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    private boolean isMenuOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    private void openMenu() {
        if (!isMenuOpen()) {
            // The first menu opening counts as the tip being seen: it is persisted, cached and
            // dismissed.
            if(!mMenuTipSeen) {
                mPrefs.saveMenuTipSeen(true);
                mMenuTipSeen = true;
                if (mMenuTip != null) {
                    mMenuTip.dismiss();
                }
            }
            // While the drawer is open, the video list loses its left safe padding; closeMenu
            // restores it on all sides but the bottom.
            int tvSafePadding = (int) getResources().getDimension(R.dimen.tv_safe_padding);
            View videoListFL = findViewById(R.id.frame_video_list);
            if (videoListFL != null) {
                videoListFL.setPadding(0, tvSafePadding, tvSafePadding, 0);
            }
            mDrawerLayout.openDrawer(Gravity.LEFT);

            // Moves focus into the menu so the D-pad navigates it right away.
            mFragmentMenu.requestFocus();
        }
    }

    private void closeMenu() {
        if (isMenuOpen()) {
            // Called before the drawer closes, while the menu still holds its items' focus state.
            mFragmentMenu.setLastFocusItem();
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            int tvSafePadding = (int) getResources().getDimension(R.dimen.tv_safe_padding);
            View videoListFL = findViewById(R.id.frame_video_list);
            if (videoListFL != null) {
                videoListFL.setPadding(tvSafePadding, tvSafePadding, tvSafePadding, 0);
            }
        }
    }

    /**
     * Maps remote keys to the player controls listener. Until setListener supplies one, playback
     * and seek keys do nothing.
     */
    public class KeyEvents {
        private PlayerControlsView.Listener mControlsListener;

        public void setListener(PlayerControlsView.Listener listener) {
            mControlsListener = listener;
        }

        public void onPlayPauseToggle() {
            if (mControlsListener != null) {
                mControlsListener.onPlayToggle();
            }
        }

        public void onBackWard() {
            if (mControlsListener != null) {
                mControlsListener.onRewind();
            }
        }

        public void onForward() {
            if (mControlsListener != null) {
                mControlsListener.onFastForward();
            }
        }

        public void onFocusChange(int keyCode) {
            ((FireTvPlayerFragment) mPlayerFragment).changeFocus(keyCode);
        }

    }

    /**
     * When the timer fires outside fullscreen with the menu open, it reschedules itself for
     * another FULLSCREEN_TIME rather than covering the menu. If already fullscreen, it does
     * nothing.
     */
    private Runnable mFullscreenRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mFullScreen) {
                if(isMenuOpen()) {
                    resetFullScreenTimer();
                } else {
                    setFullscreen(true);
                }
            }
        }
    };

    public void lockFocus() {
        mFocusedFullScreenView.setVisibility(View.VISIBLE);
        mFocusedFullScreenView.setFocusable(true);
        mFocusedFullScreenView.setFocusableInTouchMode(true);
        mFocusedFullScreenView.requestFocus();
    }

    /**
     * Only releases the parked focus; callers such as onBackPressed rely on setFullscreen(false)
     * to restore the normal layout.
     */
    public void unlockFocus() {
        mFocusedFullScreenView.setVisibility(View.GONE);
        mFocusedFullScreenView.setFocusable(false);
        mFocusedFullScreenView.setFocusableInTouchMode(false);
    }

    private void showMenuTipIfNotSeen() {
        // Posted on the window's view so it runs once that is attached. showAtLocation needs its
        // window token; the tip's own layout is in no window until shown.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The tip is shown only while unseen and not fullscreen; otherwise it is
                // dismissed.
                if (!mMenuTipSeen && !mFullScreen) {
                    mMenuTip.showAtLocation(getWindow().getDecorView(), Gravity.LEFT, getResources().getDimensionPixelOffset(R.dimen.margin_extra_large), 0);
                } else if (mMenuTip != null){
                    mMenuTip.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the pending timer so it cannot call setFullscreen after destruction, and
        // dismisses the popup before the window goes away.
        mFullscreenHandler.removeCallbacks(mFullscreenRunnable);
        if (mMenuTip != null) {
            mMenuTip.dismiss();
        }
        mMenuTip = null;
        super.onDestroy();
    }
}
