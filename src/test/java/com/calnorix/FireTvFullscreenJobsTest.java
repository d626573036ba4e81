package com.calnorix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35: the Fire TV main screen goes fullscreen after five idle seconds, and the remote's keys there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television", application = FireTvApp.class)
public class FireTvFullscreenJobsTest {

    private final AppDriver mDriver = new AppDriver();
    private Activity mMain;

    @Test
    public void fullscreenAfterIdleAndTheKeysThere() {
        CalnorixPreferences.getInstance().saveLocalChannelOnBoardingSeen(true);
        mMain = mDriver.startSignedIn();
        page(mMain).onReady("2.2");
        page(mMain).onVideoPlaying();
        mDriver.idleFor(4900);
        assertFalse(isFullscreen());
        mDriver.idleFor(200);
        assertTrue(isFullscreen());
        assertTrue(mMain.findViewById(R.id.fullscreen_focused_view).isFocused());

        // Seeking keeps fullscreen; the centre key leaves it and toggles the player.
        remote(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertTrue(lastScript(mMain).startsWith("CalnorixPlayer.fastForward(10"));
        remote(KeyEvent.KEYCODE_BUTTON_L1);
        assertTrue(lastScript(mMain).startsWith("CalnorixPlayer.rewind(10"));
        assertTrue(isFullscreen());
        remote(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(isFullscreen());
        assertEquals("CalnorixPlayer.pause();", lastScript(mMain));

        // Back leaves fullscreen without the quit dialog; any other key leaves it too.
        mDriver.idleFor(5000);
        assertTrue(isFullscreen());
        mMain.onBackPressed();
        mDriver.settle();
        assertFalse(isFullscreen());
        assertTrue(((android.support.v7.app.AppCompatActivity) mMain).getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof android.support.v4.app.DialogFragment));
        mDriver.idleFor(5000);
        remote(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(isFullscreen());

        // An open menu keeps the screen as it is; the menu key in fullscreen leaves it and opens the menu.
        remote(KeyEvent.KEYCODE_MENU);
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
        mDriver.idleFor(6000);
        assertFalse(isFullscreen());
        remote(KeyEvent.KEYCODE_MENU);
        mDriver.idleFor(5000);
        assertTrue(isFullscreen());
        remote(KeyEvent.KEYCODE_MENU);
        assertFalse(isFullscreen());
        assertTrue(drawer().isDrawerOpen(Gravity.LEFT));
    }

    /** Fullscreen is where the focus lock view shows. */
    private boolean isFullscreen() {
        return mMain.findViewById(R.id.fullscreen_focused_view).getVisibility() == View.VISIBLE;
    }

    /** Presses a key on the remote: the window has the focus and moves it as a device does. */
    private void remote(int keyCode) {
        ViewRootImpl root = mMain.getWindow().getDecorView().getViewRootImpl();
        root.windowFocusChanged(true);
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // The drawer slides as the screen draws.
        View decor = mMain.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        mDriver.settle();
    }

    private ResizableDrawerLayout drawer() {
        return (ResizableDrawerLayout) mMain.findViewById(R.id.drawerLayout);
    }
}
