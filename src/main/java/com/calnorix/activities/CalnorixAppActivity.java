package com.calnorix.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every activity in the app. mActivityVisible is true from onResume until onPause (or
 * until the state is saved), which is the window in which subclasses may show dialog fragments.
 */
public abstract class CalnorixAppActivity extends AppCompatActivity {

    /**
     * Read by subclasses before showing a DialogFragment; a dialog requested while this is false
     * is dropped.
     */
    protected boolean mActivityVisible = false;

    @Override
    protected void onResume() {
        super.onResume();
        mActivityVisible = true;
    }

    @Override
    protected void onPause() {
        mActivityVisible = false;
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Fragment transactions are no longer allowed once the state is saved.
        mActivityVisible = false;
        super.onSaveInstanceState(outState);
    }
}
