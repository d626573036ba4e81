package com.calnorix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.Checkable;
import android.widget.PopupWindow;

import com.calnorix.activities.FireTvMainActivity;
import com.calnorix.activities.MainActivity;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.toReorganize.view.CalnorixDialog;
import com.calnorix.toReorganize.view.ResizableDrawerLayout;
import com.calnorix.utils.CalnorixPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.calnorix.AppDriver.lastScript;
import static com.calnorix.AppDriver.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35 the Fire TV main screen's remote keys, quit dialog and menu tip; J36 the US local-channels tip. */
@RunWith(RobolectricTestRunner.class)
public class FireTvJobsTest {
    private final AppDriver driver = new AppDriver();
    private Activity main;

    // ---- J35 ----

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television", application = FireTvApp.class)
    public void fireTvRemoteDrivesMenuPlayerAndQuit() {
        // The user chose topics on an earlier run, so the menu does not open to show local channels.
        CalnorixPreferences.getInstance().saveLocalChannelOnBoardingSeen(true);
        main = driver.startSignedIn();
        assertTrue(main instanceof FireTvMainActivity);
        PopupWindow tip = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        page(main).onReady("2.2");
        page(main).onVideoPlaying();
        driver.settle();

        remote(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals("CalnorixPlayer.pause();", lastScript(main));
        remote(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertTrue(lastScript(main).startsWith("CalnorixPlayer.fastForward(10"));
        remote(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertTrue(lastScript(main).startsWith("CalnorixPlayer.rewind(10"));

        // The first menu opening hides the tip for good; the key closes the menu again.
        remote(KeyEvent.KEYCODE_MENU);
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
        assertFalse(tip.isShowing());
        assertTrue(CalnorixPreferences.getInstance().wasMenuTipSeen());
        remote(KeyEvent.KEYCODE_MENU);
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));

        // Left from play/pause opens the menu.
        focus(R.id.player_controls_play_pause);
        remote(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
        remote(KeyEvent.KEYCODE_MENU);

        // Back asks before quitting: No stays, OK finishes.
        main.onBackPressed();
        driver.settle();
        quitDialog().getDialog().findViewById(R.id.no).performClick();
        driver.settle();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        driver.settle();
        quitDialog().getDialog().findViewById(R.id.ok).performClick();
        driver.settle();
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television", application = FireTvApp.class)
    public void fireTvControlsOfAClosedScreenAreLeftAlone() {
        CalnorixPreferences.getInstance().saveLocalChannelOnBoardingSeen(true);
        main = driver.startSignedIn();
        View oldThumbsUp = main.findViewById(R.id.btn_thumbs_up);
        Video voted = VideoListModel.getInstance().getCurrent();
        oldThumbsUp.performClick();
        assertTrue(((Checkable) oldThumbsUp).isChecked());
        main.onBackPressed();
        driver.settle();
        quitDialog().getDialog().findViewById(R.id.ok).performClick();
        driver.settle();

        // The app is opened again on the voted video, which plays to its end, so the next one comes.
        main = driver.start(AppDriver.launchIntent(null));
        page(main).onReady("2.2");
        page(main).onVideoLoading();
        page(main).onVideoPlaying();
        page(main).onVideoEnded();
        driver.settle();
        assertFalse(voted.equals(VideoListModel.getInstance().getCurrent()));
        assertTrue(((Checkable) oldThumbsUp).isChecked());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television", application = FireTvApp.class)
    public void fireTvMenuTipStaysHiddenOnceSeen() {
        CalnorixPreferences.getInstance().saveLocalChannelOnBoardingSeen(true);
        CalnorixPreferences.getInstance().saveMenuTipSeen(true);
        main = driver.startSignedIn();
        PopupWindow tip = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(tip == null || !tip.isShowing());
    }

    // ---- J36 ----

    @Test
    public void usLocalChannelsTipOpensTheMenuUntilConfirmed() {
        main = driver.startSignedIn();
        assertTrue(main instanceof MainActivity);
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
        DialogFragment tip = dialog(main);
        assertFalse(tip.isCancelable());
        tip.getDialog().findViewById(R.id.local_channels_ok).performClick();
        driver.settle();
        assertTrue(CalnorixPreferences.getInstance().wasLocalChannelsSeen());
        assertNull(dialog(main));

        // Once confirmed, a later resume neither opens the menu nor shows the tip.
        drawer().closeDrawer(Gravity.LEFT, false);
        frames();
        driver.background();
        driver.foreground();
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
        assertNull(dialog(main));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void outsideTheUsNoLocalChannelsTip() {
        main = driver.startSignedIn();
        assertFalse(drawer().isDrawerOpen(Gravity.LEFT));
        assertNull(dialog(main));
    }

    // ---- helpers ----

    /** Presses a key on the remote: the window has the focus and moves it as a device does. */
    private void remote(int keyCode) {
        ViewRootImpl root = main.getWindow().getDecorView().getViewRootImpl();
        root.windowFocusChanged(true);
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames();
    }

    /** Lets the screen draw for a while, as the sliding drawer needs. */
    private void frames() {
        View decor = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        driver.settle();
    }

    /** Moves the focus to a view; Robolectric's activity answers getCurrentFocus from its own record. */
    private void focus(int id) {
        View view = main.findViewById(id);
        assertTrue(view.requestFocus());
        shadowOf(main).setCurrentFocus(view);
    }

    private DialogFragment quitDialog() {
        DialogFragment dialog = dialog(main);
        assertTrue(dialog instanceof CalnorixDialog);
        return dialog;
    }

    /** The dialog fragment on show, or null. */
    private static DialogFragment dialog(Activity activity) {
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private ResizableDrawerLayout drawer() {
        return (ResizableDrawerLayout) main.findViewById(R.id.drawerLayout);
    }
}
