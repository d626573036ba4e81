/*
 * Robolectric tests drive the main screen's player by calling the player page's JavaScript
 * interface (page) and reading the last script sent to it (lastScript), with taps, swipes and key
 * presses in between. VideoListModel's singleton holds the newscast and the current video, and
 * most assertions read it through current() and items(). backend() calls the server with the
 * signed-in user's token, acting as another client of the same user, so tests can follow channels
 * or withdraw the token behind the app's back. Each user action is followed by driver.settle() so
 * that posted work and requests finish before the next check. Class-level qualifiers give a 360 by
 * 640 dp handset; single tests switch to tablet, TV or a taller phone.
 */
package com.calnorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorix.activities.FireTvMainActivity;
import com.calnorix.activities.HandsetPlayMainActivity;
import com.calnorix.activities.TabletPlayMainActivity;
import com.calnorix.communication.generated.Config;
import com.calnorix.library.utils.AsyncHTTPActivity;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.Vote;
import com.calnorix.toReorganize.PlayContentSelectorActivity;
import com.calnorix.toReorganize.view.ExpandableState;
import com.calnorix.toReorganize.view.ResizableDrawerLayout;
import com.calnorix.toReorganize.view.VideoGroupLayout;
import com.calnorix.utils.CalnorixPreferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import static com.calnorix.AppDriver.lastScript;
import static com.calnorix.AppDriver.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J17-J20: the main screen plays the newscast in the local player, whose page's side is
 * played here through its JavaScript interface; controls, swipes, fullscreen and Back; the end of
 * a video; the video list. Handsets are a common phone size: on Robolectric's smaller default
 * screen the list is shorter than its top padding and one row, and its smooth scroll to the next
 * row never ends.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class PlaybackJobsTest {
    /**
     * Landscape, smallest width 600dp, 960 by 600 dp: the tablet main screen.
     */
    private static final String TABLET = "sw600dp-w960dp-h600dp-land";
    /**
     * Television UI mode at 960 by 540 dp, used with its own application class.
     */
    private static final String FIRE_TV = "w960dp-h540dp-land-television";

    /**
     * A fresh driver for each test, made in setUp.
     */
    private AppDriver driver;
    /**
     * The activity under test; the click, touch and text helpers all act on it.
     */
    private Activity main;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    @Test
    public void mainScreenHandsTheNewscastToThePlayerAndShowsItsAds() {
        // startSignedIn lands on the main screen of a signed-in user.
        main = driver.startSignedIn();
        assertTrue(main instanceof HandsetPlayMainActivity);
        // The same newscast fetched straight from the server as this user; its size must match the
        // app's list.
        JsonArray newscast = backend("GET", "users/" + user() + "/newscast?limit=20").getAsJsonArray();
        assertEquals(newscast.size(), items().size());
        assertEquals(uuid(newscast.get(0)), current().getUuid());

        // The player's page loads and asks for the video, which waited for it.
        page(main).onReady("2.2");
        driver.settle();
        // The play script carries the current video's uuid.
        assertTrue(lastScript(main).startsWith("CalnorixPlayer.play({\"data\":{\"uuid\":\"" + current().getUuid()));
        // The script ends with the stream name and 0 as its second argument.
        assertTrue(lastScript(main).contains("\"stream\":\"newscast\"}, 0);"));

        page(main).onAdPlaying();
        page(main).onAdTime(12.2f, 30f);
        driver.settle();
        ViewGroup ad = (ViewGroup) main.findViewById(R.id.player_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // 30 s of ad minus 12.2 s played is 17.8 s, shown rounded up as 18.
        assertEquals(main.getString(R.string.ad_countdown, 18), ((TextView) ad.getChildAt(0)).getText().toString());
        // The skip button stays hidden until the page says the ad can be skipped.
        assertEquals(View.GONE, ad.getChildAt(1).getVisibility());
        // The countdown text must not overlap the controls bar.
        assertFalse(Rect.intersects(AppDriver.bounds(ad.getChildAt(0)), AppDriver.bounds(main.findViewById(R.id.player_controls_bar))));
        // Rewind is disabled during the ad.
        assertFalse(main.findViewById(R.id.player_controls_rewind).isEnabled());
        page(main).onAdSkippable();
        driver.settle();
        // The helper asserts that the click was handled, then settles.
        click(ad.getChildAt(1));
        assertEquals("CalnorixPlayer.adSkip();", lastScript(main));

        page(main).onVideoPlaying();
        page(main).onVideoTime(30.4f, 312f);
        driver.settle();
        // The ad view hides once the video itself plays.
        assertEquals(View.GONE, ad.getVisibility());
        assertTrue(main.findViewById(R.id.player_controls_rewind).isEnabled());
        // 30.4 s played shows as 00:30.
        assertEquals("00:30", text(R.id.player_controls_current_time));
        // 312 minus 30.4 leaves 281.6 s, shown rounded up to 282 s, 4 min 42 s.
        assertEquals("-04:42", text(R.id.player_controls_time_left));
        // The bar's last button is on the screen, and the video data waits for fullscreen.
        assertTrue(AppDriver.bounds(main.findViewById(R.id.player_controls_fullscreen)).right <= main.getWindow().getDecorView().getWidth());
        assertFalse(main.findViewById(R.id.video_extra_view).isShown());
    }

    @Test
    public void requestErrorsShowOneDialogEachAndARefusedTokenLogsOut() throws IOException {
        main = driver.startSignedIn();
        // On to the video before the last five; the next one asks for more.
        while (VideoListModel.getInstance().getCurrentIndex() + 6 < items().size()) {
            click(R.id.player_controls_next);
        }
        String host = Config.getHost();
        // The host points at a closed port only for the click below, whose request runs during its
        // settle; restored right after.
        Config.setHost(closedPort());
        click(R.id.player_controls_next);
        Config.setHost(host);
        // The failed connection shows the network error, and the screen stays open.
        assertEquals(main.getString(R.string.session_network_error), dialogMessage());
        okDialog();
        assertFalse(main.isFinishing());

        // The token is withdrawn elsewhere. The video after a request asks for none, the next one
        // does, and is refused.
        backend("DELETE", "users/" + user() + "/tokens/" + CalnorixPreferences.getInstance().getAuthorizationToken());
        // This move needs no request; the next one asks and is refused.
        click(R.id.player_controls_next);
        click(R.id.player_controls_next);
        assertEquals(main.getString(R.string.session_server_error), dialogMessage());
        okDialog();
        // A refused token finishes the screen, clears the stored token and opens the selector.
        assertTrue(main.isFinishing());
        assertNull(CalnorixPreferences.getInstance().getAuthorizationToken());
        assertTrue(driver.follow() instanceof PlayContentSelectorActivity);
    }

    @Test
    public void aTapThatMovesALittlePressesTheButtonUnderItAndALongSwipeSkips() {
        main = driver.startSignedIn();
        List<Video> items = items();
        page(main).onReady("2.2");
        page(main).onAdPlaying();
        page(main).onAdSkippable();
        driver.settle();
        // The finger moves 3 px on the ad's skip button: the button still gets the tap.
        Rect skip = AppDriver.bounds(((ViewGroup) main.findViewById(R.id.player_ad)).getChildAt(1));
        Rect player = AppDriver.bounds(main.findViewById(R.id.player_layout));
        touch(MotionEvent.ACTION_DOWN, skip.centerX() - player.left, skip.centerY() - player.top);
        // A 3 px move is small enough to count as a tap on the skip button.
        touch(MotionEvent.ACTION_MOVE, skip.centerX() - player.left + 3, skip.centerY() - player.top);
        touch(MotionEvent.ACTION_UP, skip.centerX() - player.left + 3, skip.centerY() - player.top);
        assertEquals("CalnorixPlayer.adSkip();", lastScript(main));

        // A fast swipe leftwards in many steps goes to the next video.
        touch(MotionEvent.ACTION_DOWN, 340);
        for (int i = 1; i <= 12; i++) {
            touch(MotionEvent.ACTION_MOVE, 340 - 25 * i);
        }
        touch(MotionEvent.ACTION_UP, 40);
        assertEquals(items.get(1), current());
    }

    @Test
    public void controlsAndSwipesDriveThePlayerAndBackLeavesFullscreen() {
        main = driver.startSignedIn();
        List<Video> items = items();
        page(main).onReady("2.2");
        page(main).onVideoPlaying();
        driver.settle();
        // The same button sends pause while playing and resume once the page reports pausing.
        click(R.id.player_controls_play_pause);
        assertEquals("CalnorixPlayer.pause();", lastScript(main));
        page(main).onVideoPausing();
        driver.settle();
        click(R.id.player_controls_play_pause);
        assertEquals("CalnorixPlayer.resume();", lastScript(main));
        click(R.id.player_controls_fast_forward);
        // Fast forward and rewind both move by 10 seconds.
        assertEquals("CalnorixPlayer.fastForward(10.0);", lastScript(main));
        click(R.id.player_controls_rewind);
        assertEquals("CalnorixPlayer.rewind(10.0);", lastScript(main));

        click(R.id.player_controls_next);
        assertEquals(items.get(1), current());
        assertTrue(lastScript(main).startsWith("CalnorixPlayer.play({\"data\":{\"uuid\":\"" + items.get(1).getUuid()));
        click(R.id.player_controls_previous);
        assertEquals(items.get(0), current());
        // swipe(-1) is leftwards, which goes to the next video; swipe(1) comes back.
        swipe(-1);
        assertEquals(items.get(1), current());
        swipe(1);
        assertEquals(items.get(0), current());

        click(R.id.player_controls_fullscreen);
        // Fullscreen locks landscape, hides the action bar and locks the drawer closed.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        assertFalse(((AppCompatActivity) main).getSupportActionBar().isShowing());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers().getDrawerLockMode(Gravity.LEFT));
        // The first Back only leaves fullscreen and restores all three.
        main.onBackPressed();
        driver.settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, main.getRequestedOrientation());
        assertTrue(((AppCompatActivity) main).getSupportActionBar().isShowing());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawers().getDrawerLockMode(Gravity.LEFT));
        // With fullscreen gone, Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void endedVideosAdvanceTheNewscastGrowsNearItsEndAndAFreshOneFollows() {
        main = driver.startSignedIn();
        // The user follows more channels elsewhere: US Sports Central, later Chicago Today.
        backend("PUT", "users/" + user() + "/channels/ae97ba94-d0ed-482f-8f6d-05584ef8aa38?silent=true");
        page(main).onReady("2.2");
        List<Video> items = items();
        // Each end advances to the next item and sends its play script.
        playToEnd();
        assertEquals(items.get(1), current());
        assertTrue(lastScript(main).startsWith("CalnorixPlayer.play({\"data\":{\"uuid\":\"" + items.get(1).getUuid()));
        // Plays to the end of the list; fetches near the end make it grow, per the size check
        // below.
        while (VideoListModel.getInstance().hasNext()) {
            playToEnd();
        }
        assertTrue(items().size() > items.size());
        assertEquals("US Sports Central", current().getChannel().getName());

        backend("PUT", "users/" + user() + "/channels/907a70c3-1012-4037-b64c-e4228c38fb29?silent=true");
        // At the end of the list a final interstitial shows, with a 5 s countdown to a fresh
        // newscast.
        playToEnd();
        View interstitial = main.findViewById(R.id.interstitial);
        assertEquals(View.VISIBLE, interstitial.getVisibility());
        assertEquals(main.getString(R.string.player_final_interstitial_header, main.getString(R.string.newscast)),
                text(R.id.interstitial_header_text));
        assertEquals(main.getString(R.string.player_final_interstitial_next, 5), text(R.id.interstitial_countdown_end_text));
        // Advances the clock 5000 ms so the countdown runs out.
        driver.idleFor(5000);
        assertEquals(View.GONE, interstitial.getVisibility());
        // The fresh newscast opens with the channel followed just before.
        assertEquals("Chicago Today", current().getChannel().getName());
        assertTrue(lastScript(main).contains(current().getUuid()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = FIRE_TV, application = FireTvApp.class)
    public void fireTvAsksForAVoteAtTheEndOfAnUnvotedVideo() {
        // The user chose topics on an earlier run, so the menu does not open to show local channels.
        CalnorixPreferences.getInstance().saveLocalChannelOnBoardingSeen(true);
        main = driver.startSignedIn();
        assertTrue(main instanceof FireTvMainActivity);
        // The player has the space above the video data.
        assertEquals(AppDriver.bounds(main.findViewById(R.id.fragment_video_data)).top,
                AppDriver.bounds(main.findViewById(R.id.fragment_player)).bottom);
        List<Video> items = items();
        page(main).onReady("2.2");
        // The ended video had no vote, so the interstitial asks for one with a countdown.
        playToEnd();
        View interstitial = main.findViewById(R.id.interstitial);
        assertEquals(View.VISIBLE, interstitial.getVisibility());
        assertEquals(main.getString(R.string.player_interstitial_next, 5), text(R.id.interstitial_countdown_text));
        assertEquals(items.get(0), current());
        // Five seconds with no key: the countdown ends, and the screen went fullscreen meanwhile.
        driver.idleFor(5000);
        assertEquals(items.get(1), current());
        assertEquals(View.GONE, interstitial.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.player_controls).getVisibility());
        // Back on the TV shows the controls again.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.player_controls).getVisibility());

        playToEnd();
        // Voting from the interstitial records the vote and moves on at once.
        click(R.id.interstitial_thumbs_up);
        assertEquals(Vote.VOTE_UP, items.get(1).getVote());
        assertEquals(items.get(2), current());
        // A video voted from the controls, and one that failed, go on with no question.
        click(R.id.btn_thumbs_up);
        playToEnd();
        assertEquals(items.get(3), current());
        // A video that errors and then ends also moves on with no interstitial.
        page(main).onVideoLoading();
        page(main).onVideoError("decode");
        page(main).onVideoEnded();
        driver.settle();
        assertEquals(items.get(4), current());
        assertEquals(View.GONE, interstitial.getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp") // an 18:9 phone: four rows under the player
    public void handsetListRowsPlayAndTheirMenuQueuesOrRemoves() {
        main = driver.startSignedIn();
        List<Video> items = items();
        // row() only searches laid-out children, so the target rows must be on screen.
        ListView list = (ListView) main.findViewById(R.id.video_list);
        click(row(list, items.get(1)));
        assertEquals(items.get(1), current());
        // The playing video's row is checked.
        assertTrue(((Checkable) row(list, items.get(1))).isChecked());

        // Entry 1 queues items[3] after the current items[1], moving it to index 2.
        menu(row(list, items.get(3)), 1);
        assertEquals(items.get(3), items().get(2));
        // Entry 0 removes the row now showing the original items[2].
        menu(row(list, items.get(2)), 0);
        assertFalse(items().contains(items.get(2)));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp")
    public void handsetRowFlungAwayIsRemovedAndItsTapIsNotAPlay() {
        main = driver.startSignedIn();
        List<Video> items = items();
        Video playing = current();
        View row = row((ListView) main.findViewById(R.id.video_list), items.get(2));
        // A quick fling sideways, released within the tap time: the row goes, and its tap is ignored.
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp, so the 180 px move reads as a fast fling released
        // within the tap time.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 10, 0));
        driver.settle();
        assertFalse(items().contains(items.get(2)));
        // The fling did not start the flung video.
        assertEquals(playing, current());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = TABLET)
    public void tabletPlaysFromItsHorizontalListAndTapsHideControlsInFullscreen() {
        main = driver.startSignedIn();
        assertTrue(main instanceof TabletPlayMainActivity);
        // The inline bar starts without the vote buttons, which only fullscreen shows.
        assertEquals(View.GONE, main.findViewById(R.id.player_controls_thumbs_up).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.player_controls_thumbs_down).getVisibility());
        List<Video> items = items();
        page(main).onReady("2.2");
        driver.settle();
        assertTrue(lastScript(main).startsWith("CalnorixPlayer.play({\"data\":{\"uuid\":\"" + items.get(0).getUuid()));
        ViewGroup list = (ViewGroup) main.findViewById(R.id.video_list);
        click(row(list, items.get(2)));
        assertEquals(items.get(2), current());
        assertTrue(lastScript(main).startsWith("CalnorixPlayer.play({\"data\":{\"uuid\":\"" + items.get(2).getUuid()));
        assertTrue(((Checkable) row(list, items.get(2))).isChecked());

        click(R.id.player_controls_fullscreen);
        VideoGroupLayout group = (VideoGroupLayout) main.findViewById(R.id.video_group_layout);
        // Fullscreen hides the panel under the player.
        assertEquals(ExpandableState.HIDDEN, group.getState());
        // The system bars hide, and the controls with them, until a tap on the player.
        View controls = main.findViewById(R.id.player_controls);
        assertEquals(View.GONE, controls.getVisibility());
        // Each tap on the player toggles the controls.
        tap();
        assertEquals(View.VISIBLE, controls.getVisibility());
        tap();
        assertEquals(View.GONE, controls.getVisibility());
        // Back restores the controls and brings the panel back collapsed.
        main.onBackPressed();
        driver.settle();
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(ExpandableState.COLLAPSED, group.getState());
    }

    @Test
    public void tabletPanelTakesCallsBeforeItsFirstLayoutAndLaysOutExpandedFromTheStart() {
        // The main screen hides or shows the panel as fullscreen changes, maybe before a layout.
        new VideoGroupLayout(AppDriver.app()).hide();

        // The attribute starts the panel expanded without a call.
        VideoGroupLayout group = new VideoGroupLayout(AppDriver.app(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.vglInitialState, "expanded").build());
        View upper = new View(AppDriver.app());
        // A GONE first child takes no space.
        upper.setVisibility(View.GONE);
        View content = new View(AppDriver.app());
        FrameLayout lower = new FrameLayout(AppDriver.app());
        // The lower view's child is 200 px tall.
        lower.addView(new View(AppDriver.app()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        group.addView(upper);
        group.addView(content);
        group.addView(lower);
        // The group gets exactly 400 by 1000 px.
        group.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, 400, 1000);
        assertEquals(ExpandableState.EXPANDED, group.getState());
        // The player fills the space above the panel.
        assertEquals(800, lower.getTop());
        assertEquals(800, content.getBottom());
    }

    // ---- The page's side and the user's hand ----

    /** The page plays the current video to its end. */
    private void playToEnd() {
        // The page's events for one full video, in the order a real playback sends them.
        page(main).onVideoLoading();
        page(main).onVideoPlaying();
        page(main).onVideoEnded();
        driver.settle();
    }

    private void click(int id) {
        click(main.findViewById(id));
    }

    private void click(View view) {
        // performClick returns true only if a click listener ran.
        assertTrue(view.performClick());
        driver.settle();
    }

    /** A fling across the player: -1 leftwards, 1 rightwards. */
    private void swipe(int direction) {
        // Four events: down at 200, moves to 200+60d and 200+120d, then up at 200+120d since
        // Math.min caps the step at 2; leftwards that is 200, 140, 80, 80.
        for (int i = 0; i < 4; i++) {
            touch(i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    200 + direction * 60 * Math.min(i, 2));
        }
    }

    private void tap() {
        // Down and up at the same spot, with no move in between.
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_UP, 300);
    }

    private void touch(int action, float x) {
        // A fixed y of 100 within the player.
        touch(action, x, 100);
    }

    private void touch(int action, float x, float y) {
        // Down time and event time are both now, so each event stands alone in time.
        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.player_layout).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        driver.settle();
    }

    /** The list's row showing the video, as laid out now. */
    private View row(ViewGroup list, Video video) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows carry their video as a tag under R.id.video_item.
            if (video.equals(list.getChildAt(i).getTag(R.id.video_item))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + video.getTitle());
    }

    /** Opens the row's overflow menu and picks an entry: 0 remove, 1 play next. */
    private void menu(View row, int entry) {
        click(row.findViewById(R.id.video_item_controls));
        // The overflow menu is the latest popup window, whose content is a ListView.
        ListView menu = (ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        // Position and id both take the entry index; no row view is passed.
        menu.performItemClick(null, entry, entry);
        driver.settle();
    }

    private String dialogMessage() {
        // The latest alert dialog the shadow saw.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void okDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        // The positive button must dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    private ResizableDrawerLayout drawers() {
        return (ResizableDrawerLayout) main.findViewById(R.id.drawerLayout);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Video current() {
        return VideoListModel.getInstance().getCurrent();
    }

    private static List<Video> items() {
        return VideoListModel.getInstance().getAllItems();
    }

    // ---- The backend, as another client of the same user ----

    private static String user() {
        // The uuid of the signed-in user, used in backend paths.
        return CalnorixPreferences.getInstance().getCurrentUser().getUuid();
    }

    private static JsonElement backend(String method, String path) {
        // Sent with the app's stored token, so the server sees the same user.
        return AppDriver.call(method, path, CalnorixPreferences.getInstance().getAuthorizationToken(), null);
    }

    private static String uuid(JsonElement video) {
        return video.getAsJsonObject().get("uuid").getAsString();
    }

    /** J17: the player page's download. A bad address is told as such, and a body cut off midway is not kept. */
    @Test
    public void thePlayerPageDownloadFailsCleanly() throws Exception {
        // Written by the download's callback, read by the test thread.
        final List<String> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        // An address without a scheme fails before any connection.
        download("player.example/page", results);
        assertEquals("Unable to retrieve web page. URL may be invalid.", results.get(0));

        // A server on a free port that serves part of a page.
        final ServerSocket server = new ServerSocket(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Part of the page, then the connection drops.
                try (java.net.Socket socket = server.accept()) {
                    // The headers promise 100000 bytes, but only a few follow.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n<html>".getBytes("UTF-8"));
                    Thread.sleep(500);
                    // A zero linger makes the close that ends the try block reset the connection
                    // rather than end it normally.
                    socket.setSoLinger(true, 0);
                } catch (IOException | InterruptedException ignored) {
                }
            }
        }).start();
        download("http://127.0.0.1:" + server.getLocalPort() + "/player", results);
        server.close();
        // A cut-off body gives "" and no file is written.
        assertEquals("", results.get(1));
        assertFalse(new java.io.File(AppDriver.app().getFilesDir(), "CalnorixPlayer.html").exists());
    }

    /** Runs the player page's download of url until its callback adds the result. */
    private void download(String url, List<String> results) throws InterruptedException {
        // The size before the call; the loop waits for one more entry.
        int count = results.size();
        AsyncHTTPActivity request = new AsyncHTTPActivity(AppDriver.app());
        request.callback_ = results::add;
        request.execute(url);
        // Polls at most 200 times at 50 ms, about 10 s, settling each time so the callback can
        // run.
        for (int i = 0; i < 200 && results.size() == count; i++) {
            Thread.sleep(50);
            driver.settle();
        }
        assertEquals(count + 1, results.size());
    }

    /** An address where nothing answers: the network is down. */
    private static String closedPort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        // Closing the socket frees the port, so nothing answers there.
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/v3/";
    }
}
