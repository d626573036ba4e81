package com.calnorix.chromecast;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers for the cast screens.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Shows the string resource as a long toast.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
