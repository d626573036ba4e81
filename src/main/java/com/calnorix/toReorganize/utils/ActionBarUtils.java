package com.calnorix.toReorganize.utils;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.calnorix.R;

/**
 * Sets a toolbar as the activity's action bar and configures logo, up button and title. A null
 * toolbar keeps the current action bar, if any.
 */
public class ActionBarUtils {

    /**
     * Action bar with the app logo and no up button.
     */
    public static void showActionBar(AppCompatActivity activity, Toolbar toolbar, boolean showTitle) {
        ActionBar actionBar = setUp(activity, toolbar, showTitle);
        if (actionBar != null) {
            actionBar.setLogo(R.drawable.ic_logo);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Action bar without logo and without up button.
     */
    public static void showActionBarNoLogo(AppCompatActivity activity, Toolbar toolbar, boolean showTitle) {
        ActionBar actionBar = setUp(activity, toolbar, showTitle);
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Action bar without logo and with the up button. The activity handles android.R.id.home.
     */
    public static void showActionBarNoLogoWithUp(AppCompatActivity activity, Toolbar toolbar, boolean showTitle) {
        ActionBar actionBar = setUp(activity, toolbar, showTitle);
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private static ActionBar setUp(AppCompatActivity activity, Toolbar toolbar, boolean showTitle) {
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(showTitle);
        }
        return actionBar;
    }
}
