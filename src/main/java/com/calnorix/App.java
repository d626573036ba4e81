/*
 * Sets up process-wide services when the application starts and keeps static access to the
 * application context, a Configuration built from resources, and a Volley ImageLoader. The getters
 * return null until onCreate has assigned these fields. onCreate runs its steps in dependency
 * order: the request queue comes before the image loader that uses it, and Configuration comes
 * before the Fire TV check that picks between Cast setup and BackgroundHelper. logout clears user
 * state across several singletons, then restarts at LandingActivity.
 */
package com.calnorix;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;

import com.android.volley.toolbox.ImageLoader;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.getsentry.raven.DefaultRavenFactory;
import com.getsentry.raven.RavenFactory;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.calnorix.activities.AppLifecycleCallback;
import com.calnorix.activities.MainActivity;
import com.calnorix.chromecast.CalnorixCastNotificationService;
import com.calnorix.communication.generated.ApiInvoker;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.communication.generated.ApiRequestQueue;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.api.UserApi;
import com.calnorix.communication.generated.model.Device;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.repository.Repositories;
import com.calnorix.toReorganize.BackgroundHelper;
import com.calnorix.toReorganize.LandingActivity;
import com.calnorix.toReorganize.ScheduleDialogFragment;
import com.calnorix.toReorganize.utils.BitmapLruCache;
import com.calnorix.toReorganize.utils.Configuration;
import com.calnorix.utils.Utils;
import com.calnorix.utils.CalnorixPreferences;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class App extends MultiDexApplication {
    /**
     * Custom message namespace that initCast registers with the Cast companion library through
     * addNamespace.
     */
    private static final String CALNORIX_NAMESPACE = "urn:x-cast:calnorix";

    private static Context sContext;
    private static Configuration sConfiguration;
    private static ImageLoader sImageLoader;

    public static Context getContext() {
        return App.sContext;
    }

    public static ImageLoader getImageLoader() {
        return App.sImageLoader;
    }

    public static Configuration getConfiguration() {
        return sConfiguration;
    }

    /**
     * Pending requests are cancelled first. The device unregister request is queued after
     * cancelAll, so that cancel does not drop it. Local state is then cleared: the schedule, the
     * Facebook session, stored user data, video history and repositories. restart comes last.
     */
    public static void logout() {
        ApiRequestQueue.cancelAll();
        unregisterDeviceToken();
        ScheduleDialogFragment.clearSchedule(getContext());
        LoginManager.getInstance().logOut();
        CalnorixPreferences prefs = CalnorixPreferences.getInstance();
        prefs.clearUserData();
        VideoListModel.getInstance().clearUserHistory();
        Repositories.clear();
        restart();
    }

    /**
     * Sends the current device record with an empty token. Authentication is cleared only inside
     * the two callbacks, after the server answers or the request fails, not before the request is
     * sent.
     */
    private static void unregisterDeviceToken() {
        Device device = Utils.getDeviceData();
        device.setToken("");
        String deviceId = CalnorixPreferences.getInstance().getDeviceId();

        ApiResponseListener<ApiModel> listener = new ApiResponseListener<ApiModel>(ApiModel.class) {
            @Override
            public void onErrorResponse(ApiErrorResponse err) {
                ApiInvoker.getInstance().clearAuthentication();
            }

            @Override
            public void onResponse(ApiModel obj) {
                ApiInvoker.getInstance().clearAuthentication();
            }
        };
        UserApi.devicesPatch(deviceId, false, device, listener);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an activity.
     */
    public static void restart() {
        Intent intent = new Intent(getContext(), LandingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RavenFactory.registerFactory(new DefaultRavenFactory());
        // Must be assigned before initCrashlytics and FacebookSdk.sdkInitialize, which receive
        // sContext.
        App.sContext = getApplicationContext();

        initCrashlytics();
        FacebookSdk.sdkInitialize(sContext);

        // The queue must be initialised first: the ImageLoader on the next line is built on
        // ApiRequestQueue.get().
        ApiRequestQueue.init(this);
        App.sImageLoader = new ImageLoader(ApiRequestQueue.get(), new BitmapLruCache());

        Resources res = getResources();
        // Built before the isFireTv check below and before AppLifecycleCallback, whose pause check
        // reads App.getConfiguration().
        sConfiguration = new Configuration(res);

        CalnorixPreferences.init(App.sContext);

        // On Fire TV, VideoCastManager is never initialised; BackgroundHelper is registered as
        // component callbacks instead.
        if (sConfiguration.isFireTv) {
            registerComponentCallbacks(new BackgroundHelper());
        } else {
            initCast();
        }

        AppLifecycleCallback.init(this);

        // The installer tag is written only when an installer name is reported.
        if (Utils.getInstallerName() != null) {
            Crashlytics.getInstance().core.setString("build_store", Utils.getInstallerName());
        }
    }


    /**
     * Configures the Cast companion library with lock-screen and notification controls:
     * play/pause, skip previous/next and disconnect. It also sets reconnection, MainActivity as
     * the target, a custom notification service and the app namespace.
     */
    private void initCast() {
        CastConfiguration.Builder options = new CastConfiguration.Builder(BuildConfig.CHROMECAST_APP_ID)
                                                    .enableLockScreen()
                                                    .enableNotification()
                                                    .enableWifiReconnection()
                                                    .enableAutoReconnect()
                                                    .setTargetActivity(MainActivity.getClazz())
                                                    .setLaunchOptions(false, Locale.getDefault())
                                                    .setNextPrevVisibilityPolicy(3)
                                                    .addNotificationAction(CastConfiguration.NOTIFICATION_ACTION_PLAY_PAUSE, true)
                                                    .addNotificationAction(CastConfiguration.NOTIFICATION_ACTION_SKIP_PREVIOUS, true)
                                                    .addNotificationAction(CastConfiguration.NOTIFICATION_ACTION_SKIP_NEXT, true)
                                                    .addNotificationAction(CastConfiguration.NOTIFICATION_ACTION_DISCONNECT, false)
                                                    .setCustomNotificationService(CalnorixCastNotificationService.class)
                                                    .addNamespace(CALNORIX_NAMESPACE);
        VideoCastManager.initialize(this, options.build());
    }

    /**
     * Crashlytics is explicitly enabled and registered with Fabric before
     * Crashlytics.getInstance() is used to tag the build flavor.
     */
    private void initCrashlytics() {
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder().disabled(false).build())
                .build();
        Fabric.with(this, crashlyticsKit);

        Crashlytics.getInstance().core.setString("build_flavor", BuildConfig.FLAVOR);
    }
}
