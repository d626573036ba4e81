/*
 * A lasting, retrying queue for analytics events. Each event is turned into JSON and saved in
 * Realm, and while a device id is known it is also pushed on an in-memory stack. A Handler loop
 * calls flush every ten seconds when an authorization token and a device id are both present.
 * flush drains the stack and posts each due event with the device id added. On success it deletes
 * the event from Realm; on failure it records the retry and requeues the event until the retry
 * limit is reached. Events saved before the device id was known wait in Realm until setDevice
 * assigns the id and queues them.
 */
package com.calnorix.network;

import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.calnorix.App;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.JsonUtil;
import com.calnorix.communication.generated.api.EventApi;
import com.calnorix.communication.generated.model.Event;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.models.TrackerEvent;
import com.calnorix.storage.Migration;
import com.calnorix.utils.Logger;
import com.calnorix.utils.CalnorixPreferences;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.Date;
import java.util.Stack;

public class TrackerManager {
    private static final Logger log = Logger.getLogger(TrackerManager.class);

    private String TAG = TrackerManager.class.getSimpleName();
    private static final String DEVICE_KEY = "device";

    /**
     * Realm compares this with the version of an existing file and runs Migration when the stored
     * one is older.
     */
    private static int REALM_SCHEMA_VERSION = 0;

    private static final long LOOP_TIMESTAMP = 10 * 1000;

    private static TrackerManager instance;
    private Realm realm = null;

    private String mDevice = null;
    private Stack<TrackerEvent> eventsStack = new Stack<>();
    /**
     * Bound to the Looper of the thread that first calls getInstance, so the flush loop and its
     * Realm use run on that thread.
     */
    private final Handler handler = new Handler();
    private Runnable mFlushEventsRunnable;

    protected TrackerManager() {
        mDevice = CalnorixPreferences.getInstance().getDeviceId();

        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(App.getContext())
                .schemaVersion(REALM_SCHEMA_VERSION)
                .migration(new Migration())
                .build();

        realm = Realm.getInstance(realmConfiguration);
        // restore runs before the loop is started, so persisted events are already on the stack
        // for the first flush.
        restore();
        startFlushHandler();
    }

    public static TrackerManager getInstance() {
        if (instance == null) {
            instance = new TrackerManager();
        }
        return instance;
    }

    private void startFlushHandler() {
        mFlushEventsRunnable = new Runnable() {
            public void run() {
           try {
               // Without a token or a device id the tick skips sending, but queued events stay
               // queued and the loop keeps running.
               if ( (CalnorixPreferences.getInstance().getAuthorizationToken() != null) && (mDevice!=null)){
                   Log.v(TAG, "flush called");
                   flush();
               }
           }catch (Exception e){
               log.exception("FLUSH",e);
           } finally {
               // 100% guarantee that this always happens, even if
               // your update method throws an exception
               handler.postDelayed(this, LOOP_TIMESTAMP);
           }
            }
        };
        handler.postDelayed(mFlushEventsRunnable, LOOP_TIMESTAMP);
    }

    public void onResume() {
        // Removing before posting leaves a single pending run, so repeated onResume calls do not
        // start parallel loops.
        handler.removeCallbacks(mFlushEventsRunnable);
        handler.postDelayed(mFlushEventsRunnable, LOOP_TIMESTAMP);
        log.v(TAG, "onResume called");
    }

    public void onPause(){
        // Only the next pending run is removed, so sending stops until onResume posts it again,
        // while addEvent keeps saving and queuing.
        handler.removeCallbacks(mFlushEventsRunnable);
        log.v(TAG, "onPause called");
    }

    public void setDevice(String device) {
        mDevice = device;

        RealmResults<TrackerEvent> results = realm.where(TrackerEvent.class)
                .isNull(DEVICE_KEY)
                .findAll();

        realm.beginTransaction();

        // Each stored event without a device gets the new id, is written back and pushed on the
        // stack, since restore and pushEvent left it out for lack of a device.
        for (int i = results.size() - 1; i >= 0; i--) {
            TrackerEvent event = results.get(i);
            event.setDevice(device);
            realm.copyToRealmOrUpdate(event);
            eventsStack.push(event);
        }
        realm.commitTransaction();
    }

    public void flush() {
        // Popping into a second stack lets events be pushed back onto eventsStack during the loop
        // without being visited again in the same flush. It also reverses the order: with A, B, C
        // pushed, C is sent first.
        final Stack<TrackerEvent> eventsStackClone = new Stack<>();
        while (!eventsStack.isEmpty()) {
            eventsStackClone.add(eventsStack.pop());
        }
        for (final TrackerEvent event : eventsStackClone) {
            try {
                // Events still inside their back-off window go back on the queue unsent and are
                // checked again at the next flush.
                if (!shouldWeRetryEvent(event)) {
                    eventsStack.add(event);
                    continue;
                }
                JsonObject data = new JsonParser().parse(event.getData()).getAsJsonObject();
                // The device comes from mDevice at send time, not from the stored event.
                data.add(DEVICE_KEY, new JsonPrimitive(mDevice));

                EventApi.trackPost(data, new ApiResponseListener<ApiModel>(ApiModel.class) {
                    @Override
                    public void onResponse(ApiModel obj) {
                        // The event may already have been removed from Realm before the reply
                        // arrives, so only a still-valid object is deleted.
                        if (event.isValid()) {
                            realm.beginTransaction();
                            event.deleteFromRealm();
                            realm.commitTransaction();
                        }
                    }
                    @Override
                    public void onErrorResponse(ApiErrorResponse error) {
                        realm.beginTransaction();
                        event.setNumberOfRetries(event.getNumberOfRetries() + 1);
                        event.setLastSyncDate(new Date());
                        // The counter is raised first, so an event is requeued and saved only
                        // while its count stays below the maximum; on reaching it the event is
                        // logged and deleted for good.
                        if (event.getNumberOfRetries() < TrackerEvent.MAXIMUM_NUMBER_OF_RETRIES) {
                            eventsStack.add(event);
                            realm.copyToRealmOrUpdate(event);
                        } else {
                            JsonObject data = new JsonParser().parse(event.getData()).getAsJsonObject();
                            log.e(TrackerManager.class.getSimpleName(), "Reached MAX_NUMBER_OF_RETRIES for sending event ", data);
                            event.deleteFromRealm();
                        }
                        realm.commitTransaction();
                    }
                });
            } catch (RuntimeException e) {
                // An event that can't be read (deleted, or with unparsable data) is dropped from
                // the queue alone, so the events after it are still sent.
                log.exception("FLUSH", e);
            }
        }
    }

    private boolean shouldWeRetryEvent(TrackerEvent event) {
        long currentTime = new Date().getTime();

        // An event that has never failed is always due; otherwise the wait grows by ten seconds
        // per retry. After three failures with the last at time t, the event is sent again only
        // once the current time passes t plus 30 seconds.
        return event.getLastSyncDate() == null || (currentTime > event.getLastSyncDate().getTime() + (event.getNumberOfRetries() * LOOP_TIMESTAMP));
    }

    /**
     * Reloads every persisted event on start, including unsent ones from a previous run. Events
     * without a device are left to setDevice, which queues them.
     */
    private void restore() {
        RealmResults<TrackerEvent> results = realm.where(TrackerEvent.class).findAll();
        for (TrackerEvent realmEvent : results) {
            if (realmEvent.getDevice() != null) {
                eventsStack.push(realmEvent);
            }
        }
    }

    public void addEvent(Event event) {
        // The date is set at the moment of tracking and before the event is serialized with the
        // shared Gson, so the stored JSON carries it.
        event.setDate(new Date());
        pushEvent(event.getType(), JsonUtil.getGson().toJson(event));
    }

    private void pushEvent(String type, String data) {
        realm.beginTransaction();
        TrackerEvent event = new TrackerEvent(type, mDevice, data);
        // The managed copy is queued rather than the plain object, so the later update and delete
        // in flush act on the stored row.
        TrackerEvent realmEvent = realm.copyToRealm(event);
        // Without a device the event is only persisted; setDevice queues it later.
        if (mDevice != null) {
            eventsStack.push(realmEvent);
        }
        realm.commitTransaction();
    }
}
