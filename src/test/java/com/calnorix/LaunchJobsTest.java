/*
 * Robolectric tests that drive the app's cold start through AppDriver against the stub backend.
 * Each test checks which activity the launch ends on, what CalnorixPreferences holds afterwards,
 * and which TrackerEvent rows are stored in Realm. Every test runs with NewProcess or
 * NewFireTvProcess as its application, whose onCreate resets static state by reflection before
 * App.onCreate runs, so each test starts as a fresh process. signUp creates a backend user and
 * saves its token before driver.start, so routing sees a saved session. events and runClock read
 * the event queue and advance the main looper's clock.
 */
package com.calnorix;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.calnorix.activities.FireTvMainActivity;
import com.calnorix.activities.HandsetPlayMainActivity;
import com.calnorix.activities.TabletPlayMainActivity;
import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.models.TrackerEvent;
import com.calnorix.models.VideoListModel;
import com.calnorix.toReorganize.LandingActivity;
import com.calnorix.toReorganize.PlayContentSelectorActivity;
import com.calnorix.toReorganize.PlayScheduleActivity;
import com.calnorix.toReorganize.SigningActivity;
import com.calnorix.utils.CalnorixPreferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (J1), launch routing (J2), push token (J3) and video links (J4), each in a new
 * process of the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaunchJobsTest.NewProcess.class)
public class LaunchJobsTest {
    /**
     * Resource qualifiers for the television and tablet configurations; the handset configuration
     * is Robolectric's default.
     */
    private static final String FIRE_TV = "w960dp-h540dp-land-television";
    private static final String TABLET = "sw600dp-w960dp-h600dp-land";

    /**
     * JUnit makes a new instance for every test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void launchWithoutTokenGoesToTopicsInTheUs() {
        // A null link means a plain launch; with no saved token and the default US locale, routing
        // picks the topics selector.
        Activity screen = driver.start(AppDriver.launchIntent(null));
        assertEquals(PlayContentSelectorActivity.class, screen.getClass());
        // J3: the push token is kept for the device registration.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), CalnorixPreferences.getInstance().getMessagingToken());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void launchWithoutTokenGoesToScheduleElsewhere() {
        // The same launch with a German locale, and still no token, ends on the schedule instead.
        assertEquals(PlayScheduleActivity.class, driver.start(AppDriver.launchIntent(null)).getClass());
    }

    @Test
    public void savedTokenOfRegisteredUserReachesMainScreen() {
        // The token is saved before start, so the launch routes as a signed-in, registered user.
        String token = signUp(true).get("token").getAsString();
        Activity screen = driver.start(AppDriver.launchIntent(null));
        assertEquals(HandsetPlayMainActivity.class, screen.getClass());
        assertEquals(token, CalnorixPreferences.getInstance().getAuthorizationToken());
        // J3: the device registered at start carries the push token.
        String deviceId = CalnorixPreferences.getInstance().getDeviceId();
        // An empty PATCH body is used here only to read back the device record the backend holds
        // for this device id.
        JsonObject device = AppDriver.call("PATCH", "devices/" + deviceId, token, new JsonObject()).getAsJsonObject();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("token").getAsString());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void savedTokenReachesTabletMainScreen() {
        signUp(true);
        assertEquals(TabletPlayMainActivity.class, driver.start(AppDriver.launchIntent(null)).getClass());
    }

    @Test
    @Config(qualifiers = FIRE_TV, application = NewFireTvProcess.class)
    public void fireTvReachesItsMainScreenAndEndsWhenHidden() {
        signUp(true);
        assertEquals(FireTvMainActivity.class, driver.start(AppDriver.launchIntent(null)).getClass());
        // Sends the UI-hidden trim signal that the app gets when its screens leave view; the
        // NewFireTvProcess application responds by killing its own process.
        AppDriver.app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void savedTokenOfAnonymousUserGoesToSigning() {
        // An anonymous user has a valid token but is routed to signing, not to the main screen.
        signUp(false);
        assertEquals(SigningActivity.class, driver.start(AppDriver.launchIntent(null)).getClass());
    }

    @Test
    public void tokenOfTheOldClientIsTakenOver() {
        String token = signUp(true).get("token").getAsString();
        // The token is moved out of the current preferences and written, as JSON under authKey,
        // into the old client's preferences file, so only the old store holds it at start.
        CalnorixPreferences.getInstance().clearAuthorizationToken();
        SharedPreferences old = AppDriver.app().getSharedPreferences("com.calnorix.communication.Client", Context.MODE_PRIVATE);
        old.edit().putString("com.calnorix.communication.User", "{\"authKey\":\"" + token + "\"}").commit();
        assertEquals(HandsetPlayMainActivity.class, driver.start(AppDriver.launchIntent(null)).getClass());
        assertEquals(token, CalnorixPreferences.getInstance().getAuthorizationToken());
        // After the takeover the old entry is removed, so it is not read again on a later start.
        assertNull(old.getString("com.calnorix.communication.User", null));
    }

    @Test
    public void rejectedTokenIsDroppedAndOnboardingFollows() {
        // A token the backend does not know: start must clear it and route as if none were saved.
        CalnorixPreferences.getInstance().saveAuthorizationToken("revoked");
        assertEquals(PlayContentSelectorActivity.class, driver.start(AppDriver.launchIntent(null)).getClass());
        assertNull(CalnorixPreferences.getInstance().getAuthorizationToken());
    }

    @Test
    public void networkErrorShowsDialogThatClosesTheApp() throws IOException {
        signUp(true);
        // Pointed at a port nothing listens on after signUp has already reached the real stub, so
        // only the app's own start calls fail.
        com.calnorix.communication.generated.Config.setHost("http://127.0.0.1:" + closedPort() + "/v3/");
        LandingActivity landing = (LandingActivity) driver.start(AppDriver.launchIntent(null));
        // The error dialog is a DialogFragment added under the tag "dialog".
        AlertDialog dialog = (AlertDialog) ((DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(landing.getString(R.string.session_network_error), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the click's work finish before the activity's finishing state is read.
        driver.settle();
        assertTrue(landing.isFinishing());
    }

    @Test
    public void foregroundAndBackgroundDriveTheEventQueue() {
        signUp(true);
        Activity main = driver.start(AppDriver.launchIntent(null));
        // The cold start counts as coming to the foreground; the switch from the launcher does not.
        assertEquals(1, events("EventApplicationStart", "\"background\":true").size());
        // After 11 s of app clock the queue is sent; events("", "") matches every stored event,
        // because any string starts with and contains "", so an empty result means nothing is
        // left.
        runClock(11000);
        assertTrue(events("", "").isEmpty());

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing the only activity puts the app in the background.
        instrumentation.callActivityOnPause(main);
        runClock(11000);
        // In the background the playing video is closed and nothing is sent.
        assertEquals(1, events("EventVideoPlay", "\"reason\":\"applicationQuit\"").size());

        instrumentation.callActivityOnResume(main);
        // The queue was empty before the resume, so the one event found is the start event this
        // resume added.
        assertEquals(1, events("EventApplicationStart", "\"background\":true").size());
        runClock(11000);
        assertTrue(events("", "").isEmpty());
        // Only Fire TV ends its process when hidden.
        AppDriver.app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // This test runs with NewProcess, not NewFireTvProcess, so the same signal leaves the
        // process alive.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void linkOpensItsVideoFirst() {
        JsonObject user = signUp(true);
        JsonArray newscast = AppDriver.call("GET", "users/" + user.get("uuid").getAsString() + "/newscast",
                user.get("token").getAsString(), null).getAsJsonArray();
        // The newscast's last video is chosen as the link's target.
        String uuid = newscast.get(newscast.size() - 1).getAsJsonObject().get("uuid").getAsString();
        // The source query parameter is expected to reach the start event's data as
        // "source":"blinkfeed".
        Activity main = driver.start(AppDriver.launchIntent("http://share.example/video/" + uuid + "?source=blinkfeed"));
        assertEquals(HandsetPlayMainActivity.class, main.getClass());
        assertEquals(uuid, VideoListModel.getInstance().getCurrent().getUuid());
        assertFalse(main.findViewById(R.id.interstitial_video_not_available).isShown());
        assertEquals(1, events("EventApplicationStart", "\"source\":\"blinkfeed\"").size());
    }

    @Test
    public void linkToNoVideoShowsNotFound() {
        signUp(true);
        // A uuid of the wrong form, one of the right form that the backend does not know, and none.
        for (String link : new String[]{"http://share.example/video/nope",
                "http://share.example/video/0123456789abcdef01234567", "http://share.example/"}) {
            // A fresh driver.start per link; each must still open the main screen, with the
            // not-available interstitial shown.
            Activity main = driver.start(AppDriver.launchIntent(link));
            assertEquals(HandsetPlayMainActivity.class, main.getClass());
            assertTrue(main.findViewById(R.id.interstitial_video_not_available).isShown());
        }
    }

    /** The stored events of a type whose JSON holds the given text. */
    private static List<TrackerEvent> events(String type, String text) {
        // Opens Realm with a configuration built from the current application. It keeps each event
        // whose type starts with type and whose JSON data contains text, so passing "" for either
        // disables that filter.
        List<TrackerEvent> out = new ArrayList<>();
        for (TrackerEvent event : Realm.getInstance(new RealmConfiguration.Builder(AppDriver.app()).build())
                .where(TrackerEvent.class).findAll()) {
            if (event.getType().startsWith(type) && event.getData().contains(text)) {
                out.add(event);
            }
        }
        return out;
    }

    /** Lets the app's clock run on by ms in one step, then settles. */
    private void runClock(long ms) {
        // idleFor moves the looper clock forward by ms at once and runs every task due in that
        // span, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        driver.settle();
    }

    /**
     * Binds port 0 to get a free port from the system and closes the socket on return, so the
     * number refers to a port with no listener.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A user created at the backend, by email (registered) or anonymously, whose token the app kept. */
    private static JsonObject signUp(boolean registered) {
        // The random address makes every call create a new user, so tests do not share accounts.
        JsonObject user = new JsonObject();
        user.addProperty("authType", registered ? "email" : "anonymous");
        if (registered) {
            user.addProperty("email", "user-" + UUID.randomUUID() + "@example.com");
            user.addProperty("password", "secret");
        }
        // The response carries at least token and uuid, which callers read.
        JsonObject created = AppDriver.call("POST", "users", null, user).getAsJsonObject();
        // Saved in the preferences the app reads at start, so the next launch sees this session.
        CalnorixPreferences.getInstance().saveAuthorizationToken(created.get("token").getAsString());
        return created;
    }

    /** The app as a new process starts it: Robolectric keeps the app's singletons from one test to the next. */
    public static class NewProcess extends App {
        @Override
        public void onCreate() {
            // Must run before super.onCreate, so the app's own start builds new singletons on the
            // new context rather than reusing the previous test's.
            dropSingletons(this);
            super.onCreate();
        }
    }

    /** The same on a Fire TV. */
    public static class NewFireTvProcess extends FireTvApp {
        @Override
        public void onCreate() {
            dropSingletons(this);
            super.onCreate();
        }
    }

    /**
     * Classes whose static instances are cleared for every new process through
     * AppDriver.dropSingletons.
     */
    private static final Class<?>[] SINGLETONS = {
            com.calnorix.activities.AppLifecycleCallback.class,
            com.calnorix.communication.generated.AuthHelper.class,
            com.calnorix.communication.generated.model.EventVideoPlayHelper.class,
            VideoListModel.class,
            com.calnorix.network.TrackerManager.class,
            com.calnorix.toReorganize.streams.UserDataHolder.class,
            com.calnorix.toReorganize.streams.UserPrerequisites.class,
            com.calnorix.utils.VideoRequests.class,
            com.calnorix.utils.WatchedVideoHelper.class,
            FirebaseInstanceId.class,
    };

    /**
     * Runs in this order: App.sContext is set first, so everything later in this method and in
     * App.onCreate sees the new application. Preferences are then bound to it, the shared
     * ApiInvoker loses only its credential, the listed singletons are dropped, and Realm's static
     * sRealms cache is emptied so Realm instances are opened anew. Any reflective failure becomes
     * an IllegalStateException, so the application's start fails at once instead of running on
     * stale state.
     */
    private static void dropSingletons(Context context) {
        try {
            Field appContext = App.class.getDeclaredField("sContext");
            appContext.setAccessible(true);
            appContext.set(null, context);
            CalnorixPreferences.init(context);
            // The *Api classes hold the invoker itself; only its credential goes with the process.
            ApiInvoker.getInstance().clearAuthentication();
            AppDriver.dropSingletons(SINGLETONS);
            Field realms = Realm.class.getDeclaredField("sRealms");
            realms.setAccessible(true);
            ((Map<?, ?>) realms.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
