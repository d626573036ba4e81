package com.calnorix;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * The app as a new process starts it. Robolectric keeps the app's classes, and so their
 * singletons, from one test to the next in a JVM; these are dropped before the app is created.
 */
public class FreshApp extends App {
    private static final String[] SINGLETONS = {
            "com.calnorix.activities.AppLifecycleCallback",
            "com.calnorix.chromecast.ReconnectUtil",
            "com.calnorix.communication.generated.AuthHelper",
            "com.calnorix.communication.generated.model.EventVideoPlayHelper",
            "com.calnorix.models.VideoListModel",
            "com.calnorix.network.TrackerManager",
            "com.calnorix.toReorganize.streams.UserDataHolder",
            "com.calnorix.toReorganize.streams.UserPrerequisites",
            "com.calnorix.utils.VideoRequests",
            "com.calnorix.utils.WatchedVideoHelper",
            "com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager",
            "android.support.v7.media.MediaRouter",
    };

    @Override
    public void onCreate() {
        reset(this);
        super.onCreate();
    }

    /** Loading a class of the app may need the app's context and preferences (as the Logger does). */
    static void reset(android.content.Context context) {
        try {
            Field appContext = App.class.getDeclaredField("sContext");
            appContext.setAccessible(true);
            appContext.set(null, context);
            com.calnorix.utils.CalnorixPreferences.init(context);
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Field realms = Class.forName("io.realm.Realm").getDeclaredField("sRealms");
            realms.setAccessible(true);
            ((Map<?, ?>) realms.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same on a Fire TV. */
    public static class FireTv extends FireTvApp {
        @Override
        public void onCreate() {
            reset(this);
            super.onCreate();
        }
    }
}
