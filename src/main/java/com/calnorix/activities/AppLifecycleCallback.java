/*
 * Decides whether the whole app is in the foreground from activity resume and pause events. A
 * resume marks it foreground at once. A pause only schedules a check CHECK_DELAY ms later, which
 * marks background if no activity has resumed since, so moving between activities does not count
 * as leaving. Entering the foreground notifies TrackerManager and records an application start.
 * Leaving pauses the tracker and may record a quit event. init must run once (App.onCreate does
 * this) before getInstance, which otherwise throws.
 */
package com.calnorix.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.calnorix.App;
import com.calnorix.communication.generated.model.EventVideoPlay;
import com.calnorix.communication.generated.model.EventVideoPlayHelper;
import com.calnorix.network.Stats;
import com.calnorix.network.TrackerManager;

public class AppLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private static final long CHECK_DELAY = 500;
    private static AppLifecycleCallback instance;
    /**
     * foreground starts false, so the first resume counts as an application start.
     */
    private boolean foreground = false, paused = true;
    /**
     * Handler() binds to the looper of the thread that constructs the singleton, so the check runs
     * on that thread.
     */
    private Handler handler = new Handler();
    private Runnable check;

    public static AppLifecycleCallback init(Application application) {
        // Repeated init calls return the same instance without registering the callbacks again.
        if (instance == null) {
            instance = new AppLifecycleCallback();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static AppLifecycleCallback getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppLifeCycleCallback is not initialised ");
        }
        return instance;
    }

    public boolean isBackground() {
        return !foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;

        // Cancels a pending background check. For example, if activity A pauses at 0 ms and B
        // resumes at 200 ms, the app never leaves the foreground.
        if (check != null) {
            handler.removeCallbacks(check);
        }

        if (wasBackground) {
            TrackerManager.getInstance().onResume();
            Stats.trackEventApplicationStart(true, false, null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (check != null)
            handler.removeCallbacks(check);

        // The check is replaced on each pause, so only the latest pause's check can flip
        // foreground to false.
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    // A quit event is recorded on Kindle platforms, or when no Cast session is
                    // connected.
                    if (App.getConfiguration().isKindlePlatform || !VideoCastManager.getInstance().isConnected()) {
                        EventVideoPlayHelper.getInstance().addEvent(EventVideoPlay.ReasonEnum.APPLICATION_QUIT);
                    }
                    TrackerManager.getInstance().onPause();
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}


    @Override
    public void onActivityStopped(Activity activity) {}


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
