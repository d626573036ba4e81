// Stand-in for the Cast Companion Library's IntroductoryOverlay (no cast device here).
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Introduces the cast button. The stand-in shows the title as a toast; a single-time overlay is
 * shown once ever.
 */
public class IntroductoryOverlay {

    private static final String PREFS = "ccl_introductory_overlay";
    private static final String KEY_SHOWN = "shown";

    private final Activity mActivity;
    private final int mTitleResId;
    private final boolean mSingleTime;
    private Toast mToast;

    private IntroductoryOverlay(Builder builder) {
        mActivity = builder.mActivity;
        mTitleResId = builder.mTitleResId;
        mSingleTime = builder.mSingleTime;
    }

    public void show() {
        SharedPreferences prefs = mActivity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (mSingleTime && prefs.getBoolean(KEY_SHOWN, false)) {
            return;
        }
        mToast = Toast.makeText(mActivity, mTitleResId, Toast.LENGTH_LONG);
        mToast.show();
        if (mSingleTime) {
            prefs.edit().putBoolean(KEY_SHOWN, true).apply();
        }
    }

    public void remove() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    public static class Builder {

        private final Activity mActivity;
        private int mTitleResId;
        private boolean mSingleTime;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        /**
         * A toast needs no anchor, so the item is not used.
         */
        public Builder setMenuItem(MenuItem menuItem) {
            return this;
        }

        public Builder setTitleText(int stringResId) {
            mTitleResId = stringResId;
            return this;
        }

        public Builder setSingleTime() {
            mSingleTime = true;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }
}
