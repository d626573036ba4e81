/*
 * Robolectric tests that drive the signed-in main screen through AppDriver and feed events into
 * the VideoCastManager singleton as a receiver would: a device found or selected, media idle,
 * duration, suspension and disconnect. Each test checks the result on the player switcher, the
 * script last sent to the page, the remote media's custom data, toasts, dialogs and the
 * notification service. VideoCastManager, VideoListModel and CalnorixPreferences are singletons
 * read by several tests and helpers. start() must come first in each test, and remoteUuid() only
 * works once remote media is loaded.
 */
package com.calnorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.calnorix.activities.AppLifecycleCallback;
import com.calnorix.chromecast.CalnorixCastNotificationService;
import com.calnorix.library.player.PlayerView;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.utils.CalnorixPreferences;
import com.calnorix.views.widgets.player.CastView;
import com.calnorix.views.widgets.player.PlayerSwitcher;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import static com.calnorix.AppDriver.lastScript;
import static com.calnorix.AppDriver.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30-J32: casting from the main screen, in the background, and its recovery. */
@RunWith(RobolectricTestRunner.class)
public class CastJobsTest {

    /**
     * Channel the background test follows through the API just before the list runs out, so the
     * next batch comes from it and the current video's channel must equal it.
     */
    private static final String FRANCE_ACTU = "7f150524-34b9-45df-9e77-69b10f4205b4";

    /**
     * JUnit makes one instance per test, so each test gets its own driver.
     */
    private final AppDriver mDriver = new AppDriver();

    /** J30: the cast button picks a device, the current video goes on at the local time, and comes back on disconnect. */
    @Test
    public void castsTheCurrentVideoAndReturnsToTheLocalPlayer() throws Exception {
        Activity main = start();
        PlayerView.JsBridge page = page(main);
        // The page reports ready, then playing at 42 of 120 seconds; those 42 seconds come back
        // below as a 42000 ms remote position.
        page.onReady("1");
        page.onVideoPlaying();
        page.onVideoTime(42, 120);
        mDriver.settle();
        MenuItem castButton = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item);
        // With no cast device found yet, the route button stays hidden.
        assertFalse(castButton.isVisible());

        VideoCastManager cast = VideoCastManager.getInstance();
        cast.onCastDeviceDetected(new MediaRouter.RouteInfo("Living room TV"));
        // Letting a second of delayed main-looper work run shows the button and the intro toast.
        mDriver.idleFor(1000);
        assertTrue(castButton.isVisible());
        assertEquals(main.getString(R.string.intro_overlay_text), ShadowToast.getTextOfLatestToast());

        clickCastButton(main);
        // Item 0 of the chooser is the one route detected above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        mDriver.settle();
        // Casting takes over by pausing the local player in the page.
        assertEquals("CalnorixPlayer.pause();", lastScript(main));
        PlayerSwitcher switcher = (PlayerSwitcher) main.findViewById(R.id.player_switcher);
        assertFalse(switcher.isLocalPlayer());
        assertEquals("Casting to Living room TV", ((TextView) main.findViewById(R.id.cast_device_name)).getText().toString());
        // The device name label must not overlap the controls bar on screen.
        assertFalse(Rect.intersects(AppDriver.bounds(main.findViewById(R.id.cast_device_name)),
                AppDriver.bounds(main.findViewById(R.id.player_controls_bar))));
        String current = VideoListModel.getInstance().getCurrent().getUuid();
        JSONObject custom = cast.getRemoteMediaInformation().getCustomData();
        assertEquals(current, custom.getJSONObject("data").getString("uuid"));
        assertEquals("newscast", custom.getString("stream"));
        // 42 local seconds times 1000 give the receiver's 42000 ms.
        assertEquals(42000, cast.getCurrentMediaPosition());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, cast.getPlaybackStatus());
        String artwork = imageUrl((NetworkImageView) main.findViewById(R.id.cast_image));
        assertTrue(artwork, artwork.contains(custom.getJSONObject("data").getString("urlkey")));

        main.findViewById(R.id.player_controls_play_pause).performClick();
        mDriver.settle();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, cast.getPlaybackStatus());
        main.findViewById(R.id.player_controls_play_pause).performClick();
        // The second click resumes play; fast forward then adds ten seconds, 42000 + 10000 =
        // 52000, and the delta of 999 allows for time that passes meanwhile.
        main.findViewById(R.id.player_controls_fast_forward).performClick();
        mDriver.settle();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, cast.getPlaybackStatus());
        assertEquals(52000, cast.getCurrentMediaPosition(), 999);
        // A change flagged true sets the volume to 10; the following change flagged false leaves
        // it at 10.
        switcher.onVolumeChanged(10, true);
        assertEquals(10, switcher.getCurrentVolume());
        switcher.onVolumeChanged(3, false);
        assertEquals(10, switcher.getCurrentVolume());

        // The receiver reports the length; the position poll keeps the time that the local player resumes at.
        cast.onRemoteMediaDuration(120000);
        CastView castView = (CastView) main.findViewById(R.id.cast_player);
        // At most 100 polls of 50 ms, five seconds in all, until the cast view has a nonzero time.
        for (int i = 0; i < 100 && castView.getTime() == 0; i++) {
            Thread.sleep(50);
            mDriver.settle();
        }
        clickCastButton(main);
        // With a connection up, the route button's dialog has a positive button, and that one
        // disconnects.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        mDriver.settle();
        assertFalse(cast.isConnected());
        assertTrue(switcher.isLocalPlayer());
        // Local play restarts the same video at second 52, the last remote position in whole
        // seconds.
        assertTrue(lastScript(main), lastScript(main).matches("CalnorixPlayer\\.play\\(\\{\"data\":\\{\"uuid\":\"" + current + "\".*, 52\\);"));
    }

    /** J30: on connecting, the receiver's player gets its init message, JSON with the user first. */
    @Test
    public void initializesTheReceiversPlayer() throws Exception {
        start();
        VideoCastManager.getInstance().onDeviceSelected(new CastDevice("TV"), new MediaRouter.RouteInfo("r"));
        mDriver.settle();
        String sent = null;
        // Every log line of the tag is scanned and the last one with "initialize" wins, cut at its
        // first '{' so only JSON is left; if there is none, sent stays null and the parsing below
        // fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoCastManager")) {
            sent = item.msg.contains("\"initialize\"") ? item.msg.substring(item.msg.indexOf('{')) : sent;
        }
        JSONArray args = new JSONObject(sent).getJSONArray("args");
        assertEquals(CalnorixPreferences.getInstance().getCurrentUser().getUuid(), args.getString(0));
        // Four arguments, the current user's uuid first.
        assertEquals(4, args.length());
    }

    /** J31 (on a tablet): with the app closed, the notification service and its actions go on along the newscast. */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void castsOnInTheBackground() throws Exception {
        Activity main = start();
        VideoCastManager cast = VideoCastManager.getInstance();
        cast.onDeviceSelected(new CastDevice("TV"), new MediaRouter.RouteInfo("r"));
        mDriver.settle();
        List<Video> videos = VideoListModel.getInstance().getAllItems();
        leave();
        Intent visibility = null;
        // Drains the started-service queue, keeping the last intent, which tells the service
        // whether the app is visible.
        for (Intent started; (started = shadowOf(AppDriver.app()).getNextStartedService()) != null; ) {
            visibility = started;
        }
        assertTrue(visibility.getBooleanExtra("visible", false));
        // Starts the notification service with that intent, flags 0 and start id 1.
        Robolectric.buildService(CalnorixCastNotificationService.class, visibility).create().startCommand(0, 1);

        // A finished video moves the receiver to index 1; an idle with an error below moves it on
        // to index 2 as well.
        cast.onRemoteMediaIdle(MediaStatus.IDLE_REASON_FINISHED, null);
        mDriver.settle();
        assertEquals(videos.get(1).getUuid(), remoteUuid());
        cast.onRemoteMediaIdle(MediaStatus.IDLE_REASON_ERROR, new JSONObject("{\"error\":\"decode\"}"));
        mDriver.settle();
        assertEquals(videos.get(2).getUuid(), remoteUuid());

        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted, whose content and action intents are fired below.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);

        // A tap on the notification opens the main screen on the video being cast; then the screen alone moves on.
        notification.contentIntent.send();
        // follow() gives the screen the notification opened; it must still show the remote player.
        assertFalse(((PlayerSwitcher) mDriver.follow().findViewById(R.id.player_switcher)).isLocalPlayer());
        cast.onRemoteMediaIdle(MediaStatus.IDLE_REASON_FINISHED, null);
        mDriver.settle();
        assertEquals(videos.get(3).getUuid(), remoteUuid());
        leave();

        // Previous steps back from index 3 to 2.
        action(notification, main.getString(R.string.ccl_skip_previous)).send();
        mDriver.settle();
        assertEquals(videos.get(2).getUuid(), remoteUuid());
        // Next then walks from index 3 to the last item, checking each uuid.
        for (int i = 3; i < videos.size(); i++) {
            action(notification, main.getString(R.string.ccl_skip_next)).send();
            mDriver.settle();
            assertEquals(videos.get(i).getUuid(), remoteUuid());
        }
        // At the end of the list the next batch is fetched: meanwhile the user followed another channel.
        AppDriver.call("PUT", "users/" + CalnorixPreferences.getInstance().getCurrentUser().getUuid() + "/channels/" + FRANCE_ACTU,
                CalnorixPreferences.getInstance().getAuthorizationToken(), null);
        // Next past the last item needs a new batch, which now starts in the followed channel.
        action(notification, main.getString(R.string.ccl_skip_next)).send();
        mDriver.settle();
        assertEquals(FRANCE_ACTU, VideoListModel.getInstance().getCurrent().getChannel().getUuid());
        assertEquals(VideoListModel.getInstance().getCurrent().getUuid(), remoteUuid());
    }

    /** J31: the notification service, once destroyed, takes no more events from the cast manager. */
    @Test
    public void theNotificationServiceLetsGoOfTheCastManager() throws Exception {
        // The manager's consumer set is private, so reflection reads it.
        java.lang.reflect.Field field = VideoCastManager.class.getDeclaredField("mConsumers");
        field.setAccessible(true);
        Set<?> consumers = (Set<?>) field.get(VideoCastManager.getInstance());
        int before = consumers.size();
        Robolectric.buildService(CalnorixCastNotificationService.class).create().destroy();
        // After create and destroy, the same size means the service's registration did not stay in
        // the set.
        assertEquals(before, consumers.size());
    }

    /** J32: a connection that is lost and drops within ten seconds comes back to the same device; a later drop ends casting. */
    @Test
    public void reconnectsAfterAShortLoss() throws Exception {
        Activity main = start();
        VideoCastManager cast = VideoCastManager.getInstance();
        cast.onDeviceSelected(new CastDevice("Kitchen TV"), new MediaRouter.RouteInfo("kitchen"));
        mDriver.settle();
        String current = remoteUuid();
        PlayerSwitcher switcher = (PlayerSwitcher) main.findViewById(R.id.player_switcher);

        // A suspension shows the temporary-loss toast.
        cast.onConnectionSuspended(1);
        mDriver.settle();
        assertEquals(main.getString(R.string.connection_temp_lost), ShadowToast.getTextOfLatestToast());
        // A disconnect during the suspension still keeps the remote player on screen.
        cast.disconnect();
        mDriver.settle();
        assertFalse(cast.isConnected());
        assertFalse(switcher.isLocalPlayer());
        main.findViewById(R.id.player_controls_play_pause).performClick();
        // Play/pause without a connection only toasts.
        assertEquals(main.getString(R.string.ccl_failed_no_connection), ShadowToast.getTextOfLatestToast());
        // Within a second the manager is back on the same device with the same media.
        mDriver.idleFor(1000);
        assertTrue(cast.isConnected());
        assertEquals("Kitchen TV", cast.getDeviceName());
        assertEquals(current, remoteUuid());
        assertFalse(switcher.isLocalPlayer());

        // Suspension followed by recovery shows the recovered toast.
        cast.onConnectionSuspended(1);
        cast.onConnectivityRecovered();
        mDriver.settle();
        assertEquals(main.getString(R.string.connection_recovered), ShadowToast.getTextOfLatestToast());
        // Ten seconds later a drop is no longer short: two seconds after disconnect, casting ends
        // and the local player is back.
        mDriver.idleFor(10000);
        cast.disconnect();
        mDriver.idleFor(2000);
        assertFalse(cast.isConnected());
        assertTrue(switcher.isLocalPlayer());
    }

    /** The main screen of a signed-in user who has seen the local-channels tip (J36). */
    private Activity start() {
        // Saved before sign-in, so the tip is already counted as seen when the screen starts.
        CalnorixPreferences.getInstance().saveLocalChannelTipShown(true);
        return mDriver.startSignedIn();
    }

    /**
     * Finds a notification action by its title; an AssertionError naming the title fails the test
     * if none matches.
     */
    private static PendingIntent action(Notification n, String title) {
        for (Notification.Action a : n.actions) {
            if (title.equals(a.title.toString())) {
                return a.actionIntent;
            }
        }
        throw new AssertionError("no action " + title);
    }

    /**
     * The uuid sits under custom data, then "data", of the media loaded on the receiver.
     */
    private static String remoteUuid() throws Exception {
        return VideoCastManager.getInstance().getRemoteMediaInformation().getCustomData().getJSONObject("data").getString("uuid");
    }

    /** The user leaves the app with Back; half a second later the app counts as in the background. */
    private void leave() {
        // The driver's back() must return null; 600 ms then pass the half second after which the
        // app counts as in the background.
        assertNull(mDriver.back());
        mDriver.idleFor(600);
        assertTrue(AppLifecycleCallback.getInstance().isBackground());
    }

    /** Volley's NetworkImageView keeps its URL to itself. */
    private static String imageUrl(NetworkImageView view) throws ReflectiveOperationException {
        // Reads the private mUrl field by reflection.
        java.lang.reflect.Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return (String) url.get(view);
    }

    /**
     * Runs the route item's action as a tap would; when unconnected the latest dialog is the
     * device chooser, when connected it is the one with a positive button.
     */
    private static void clickCastButton(Activity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
    }
}
