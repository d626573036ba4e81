/*
 * Checks, under Robolectric, how tracked events are persisted in Realm, sent, retried and dropped,
 * and how logged errors reach Sentry and Crashlytics. Each test starts a signed-in app and keeps
 * the stored token and device id, so it can remove and restore them to open or close the send
 * conditions. Time moves only through runClock, which advances the main looper and then settles
 * the driver. Each test tags its event with a random uuid marker, and event() finds it by scanning
 * the stored rows. A null result from event() means the row has been deleted.
 */
package com.calnorix;

import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.calnorix.communication.generated.ApiRequestQueue;

import com.calnorix.communication.generated.model.EventOpenStream;
import com.calnorix.communication.generated.model.StreamEnum;
import com.calnorix.models.TrackerEvent;
import com.calnorix.network.Stats;
import com.calnorix.network.TrackerManager;
import com.calnorix.utils.CalnorixPreferences;
import com.calnorix.utils.Logger;
import com.getsentry.raven.Raven;
import com.getsentry.raven.event.Event;
import com.getsentry.raven.event.EventBuilder;
import com.getsentry.raven.event.helper.EventBuilderHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {
    private AppDriver driver;
    private CalnorixPreferences prefs;
    private String token;
    private String device;

    @Before
    public void signIn() {
        driver = new AppDriver();
        driver.startSignedIn();
        prefs = CalnorixPreferences.getInstance();
        token = prefs.getAuthorizationToken();
        device = prefs.getDeviceId();
        // The device id must exist after sign-in, because later steps put it back with setDevice.
        assertNotNull(device);
    }

    @Test
    public void eventsWaitForTokenAndDeviceThenAreDeletedOnceSent() {
        // Both send conditions are removed before the tracker is created, so the event is stored
        // with neither.
        prefs.clearAuthorizationToken();
        prefs.saveDeviceId(null);
        newTracker();
        String marker = track();
        // Kept without a device; the token alone does not send it.
        runClock(11000);
        prefs.saveAuthorizationToken(token);
        runClock(11000);
        assertNull(event(marker).getDevice());

        TrackerManager.getInstance().setDevice(device);
        assertEquals(device, event(marker).getDevice());
        // With a device but no token, the tracker is expected to hold the event without counting a
        // failed retry, hence the 0.
        prefs.clearAuthorizationToken();
        runClock(11000);
        assertEquals(0, event(marker).getNumberOfRetries());

        prefs.saveAuthorizationToken(token);
        runClock(11000);
        assertNull(event(marker));
    }

    @Test
    public void anEventStoredWithoutADeviceIsSentOnceAfterARestart() {
        prefs.saveDeviceId(null);
        newTracker();
        // The event is stored by the first tracker and then left for a fresh one, as after a
        // process restart.
        final String marker = track();
        newTracker();
        final List<String> sent = new ArrayList<>();
        // The listener counts queued requests whose body carries the marker. getBody can throw a
        // checked exception, which the callback interface cannot declare, so it is rethrown
        // unchecked.
        ApiRequestQueue.get().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                try {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getBody() != null
                            && new String(request.getBody()).contains(marker)) {
                        sent.add(request.getUrl());
                    }
                } catch (AuthFailureError e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        TrackerManager.getInstance().setDevice(device);
        runClock(11000);
        // Exactly one request is expected: the restarted tracker must send the event once, not
        // once per tracker.
        assertEquals(1, sent.size());
        assertNull(event(marker));
    }

    @Test
    public void failedEventsBackOffAndAreDroppedAfterFive() {
        // The backend refuses events of a device it does not know.
        prefs.saveDeviceId("no-such-device");
        newTracker();
        String marker = track();
        runClock(11000);
        // This is the live Realm object. The later getNumberOfRetries reads see the tracker's
        // updates through it without a new lookup.
        TrackerEvent event = event(marker);
        assertEquals(1, event.getNumberOfRetries());
        assertNotNull(event.getLastSyncDate());
        // Not due again until 10 s after the failure.
        runClock(11000);
        assertEquals(1, event.getNumberOfRetries());
        // Backdates the single failure to 11 s ago, so the next pass finds the event due and
        // records a second failure.
        lastSync(event, 1, 11000);
        runClock(11000);
        assertEquals(2, event.getNumberOfRetries());

        // The fifth failure drops it and reports it to Sentry.
        UUID reported = Raven.getStoredInstance().getContext().getLastEventId();
        // Four failures, the last 41 s ago, make the coming pass the fifth failure.
        lastSync(event, 4, 41000);
        runClock(11000);
        assertNull(event(marker));
        assertNotEquals(reported, Raven.getStoredInstance().getContext().getLastEventId());
    }

    @Test
    public void errorsGoToSentryAndCrashlytics() {
        // The capture helper must be registered before logging, because it records events while
        // they are built.
        List<Event> reported = sentry();
        Logger.getLogger(TrackingJobsTest.class).exception("PARSE", new IllegalStateException("bad body"));
        assertEquals(1, reported.size());
        Event event = reported.get(0);
        assertEquals("bad body", event.getMessage());
        assertEquals(Event.Level.ERROR, event.getLevel());
        assertEquals("PARSE", event.getTags().get("TAG"));
        assertNotNull(event.getTags().get("OS"));
        assertEquals(prefs.getCurrentUser().getUuid(), event.getExtra().get("USER"));
        assertTrue(event.getSentryInterfaces().containsKey("sentry.interfaces.Exception"));

        // The Crashlytics key is observed through ShadowLog's entries under the "Crashlytics" tag.
        // At least one of them must set build_flavor.
        boolean flavor = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            flavor |= item.msg.startsWith("key build_flavor = ");
        }
        assertTrue(flavor);
    }

    /** A tracker as a new process makes it; the previous one stops its loop. */
    private static void newTracker() {
        TrackerManager.getInstance().onPause();
        try {
            // Clearing the private static singleton field makes getInstance build a new tracker.
            // This breaks if the field is renamed.
            Field field = TrackerManager.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The new tracker is created right away rather than on first use by the code under test.
        TrackerManager.getInstance();
    }

    /** Tracks a stream opening, told apart by a fresh uuid. */
    private static String track() {
        // A random uuid keeps the lookup from matching rows left by other steps. The non-null
        // check proves that tracking stores the event at once.
        String marker = UUID.randomUUID().toString();
        Stats.trackEventOpenStream(StreamEnum.values()[0], marker);
        assertNotNull(event(marker));
        return marker;
    }

    private static Realm realm() {
        return Realm.getInstance(new RealmConfiguration.Builder(AppDriver.app()).build());
    }

    private static TrackerEvent event(String marker) {
        // Linear scan of every stored TrackerEvent, matched by substring of its data. It returns
        // null when nothing matches.
        for (TrackerEvent event : realm().where(TrackerEvent.class).findAll()) {
            if (event.getData().contains(marker)) {
                return event;
            }
        }
        return null;
    }

    /** As if the event had failed retries times, the last ms ago. */
    private static void lastSync(TrackerEvent event, int retries, long ms) {
        Realm realm = realm();
        // Realm only allows changes to a managed object inside a write transaction. The date is
        // wall-clock now minus ms.
        realm.beginTransaction();
        event.setNumberOfRetries(retries);
        event.setLastSyncDate(new Date(System.currentTimeMillis() - ms));
        realm.commitTransaction();
    }

    /** The events the Logger hands to Sentry with builder helpers run, read as they are built. */
    private static List<Event> sentry() {
        final List<Event> out = new ArrayList<>();
        Raven.getStoredInstance().addBuilderHelper(new EventBuilderHelper() {
            @Override
            public void helpBuildingEvent(EventBuilder builder) {
                try {
                    // The event under construction sits in EventBuilder's private "event" field.
                    // Reading it by reflection captures each event as the helpers run, so the
                    // returned list fills as logging happens.
                    Field event = EventBuilder.class.getDeclaredField("event");
                    event.setAccessible(true);
                    out.add((Event) event.get(builder));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return out;
    }

    private void runClock(long ms) {
        // Runs every main-looper task due within ms of looper time, then lets the driver settle
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        driver.settle();
    }
}
