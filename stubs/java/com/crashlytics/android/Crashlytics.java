// Stand-in for the Crashlytics kit: what it is given goes to the Android log (through its core).
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    private static final String TAG = "Crashlytics";

    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /**
     * Null until the kit has been passed to Fabric.with.
     */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    /**
     * Safe before Fabric is started: the exception is then logged directly.
     */
    public static void logException(Throwable throwable) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics != null) {
            crashlytics.core.logException(throwable);
        } else {
            Log.e(TAG, "logged exception", throwable);
        }
    }

    public static void setUserEmail(String email) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics != null) {
            crashlytics.core.setUserEmail(email);
        } else {
            Log.i(TAG, "user email = " + email);
        }
    }

    public static class Builder {
        private CrashlyticsCore mCore;

        public Builder core(CrashlyticsCore core) {
            mCore = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(mCore != null ? mCore : new CrashlyticsCore.Builder().build());
        }
    }
}
