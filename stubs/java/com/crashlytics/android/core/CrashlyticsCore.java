// Stand-in for CrashlyticsCore: custom keys, exceptions and the user go to the Android log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private static final String TAG = "Crashlytics";

    private final boolean mDisabled;

    CrashlyticsCore(boolean disabled) {
        mDisabled = disabled;
    }

    /**
     * Only writes to the Android log, while the real CrashlyticsCore keeps the key for later crash
     * reports.
     */
    public void setString(String key, String value) {
        if (!mDisabled) {
            Log.i(TAG, "key " + key + " = " + value);
        }
    }

    public void setUserEmail(String email) {
        if (!mDisabled) {
            Log.i(TAG, "user email = " + email);
        }
    }

    public void logException(Throwable throwable) {
        if (!mDisabled) {
            Log.e(TAG, "logged exception", throwable);
        }
    }

    public static class Builder {
        private boolean mDisabled = false;

        public Builder disabled(boolean disabled) {
            mDisabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
