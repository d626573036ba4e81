// Stand-in for the Cast Companion Library's CastConfiguration (no cast device here).
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Options of VideoCastManager. The application id, lock screen, Wi-Fi reconnection, auto reconnect,
 * launch options and the next/previous policy have nothing to act on without a device, so they are
 * accepted only.
 */
public class CastConfiguration {

    public static final int NOTIFICATION_ACTION_PLAY_PAUSE = 1;
    public static final int NOTIFICATION_ACTION_SKIP_NEXT = 2;
    public static final int NOTIFICATION_ACTION_SKIP_PREVIOUS = 3;
    public static final int NOTIFICATION_ACTION_DISCONNECT = 4;

    private final boolean mNotificationEnabled;
    private final Class<?> mTargetActivity;
    private final Class<? extends Service> mNotificationService;
    private final List<Integer> mNotificationActions;
    private final List<String> mNamespaces;

    private CastConfiguration(Builder builder) {
        mNotificationEnabled = builder.mNotificationEnabled;
        mTargetActivity = builder.mTargetActivity;
        mNotificationService = builder.mNotificationService;
        mNotificationActions = Collections.unmodifiableList(new ArrayList<Integer>(builder.mNotificationActions));
        mNamespaces = Collections.unmodifiableList(new ArrayList<String>(builder.mNamespaces));
    }

    public boolean isNotificationEnabled() {
        return mNotificationEnabled;
    }

    /**
     * The activity the notification opens; may be null.
     */
    public Class<?> getTargetActivity() {
        return mTargetActivity;
    }

    public Class<? extends Service> getCustomNotificationService() {
        return mNotificationService;
    }

    /**
     * NOTIFICATION_ACTION_* values in the order they were added.
     */
    public List<Integer> getNotificationActions() {
        return mNotificationActions;
    }

    public List<String> getNamespaces() {
        return mNamespaces;
    }

    public static class Builder {

        private boolean mNotificationEnabled;
        private Class<?> mTargetActivity;
        private Class<? extends Service> mNotificationService;
        private final List<Integer> mNotificationActions = new ArrayList<Integer>();
        private final List<String> mNamespaces = new ArrayList<String>();

        /**
         * The application id is dropped here, while the library keeps it to launch that receiver
         * application.
         */
        public Builder(String applicationId) {
        }

        public Builder enableLockScreen() {
            return this;
        }

        public Builder enableNotification() {
            mNotificationEnabled = true;
            return this;
        }

        public Builder enableWifiReconnection() {
            return this;
        }

        public Builder enableAutoReconnect() {
            return this;
        }

        public Builder setTargetActivity(Class<?> targetActivity) {
            mTargetActivity = targetActivity;
            return this;
        }

        public Builder setLaunchOptions(boolean relaunchIfRunning, Locale locale) {
            return this;
        }

        public Builder setNextPrevVisibilityPolicy(int policy) {
            return this;
        }

        /**
         * The stand-in notification has no compact view, so showInCompact is not used.
         */
        public Builder addNotificationAction(int actionType, boolean showInCompact) {
            if (!mNotificationActions.contains(actionType)) {
                mNotificationActions.add(actionType);
            }
            return this;
        }

        public Builder setCustomNotificationService(Class<? extends Service> serviceClass) {
            mNotificationService = serviceClass;
            return this;
        }

        public Builder addNamespace(String namespace) {
            mNamespaces.add(namespace);
            return this;
        }

        public CastConfiguration build() {
            return new CastConfiguration(this);
        }
    }
}
