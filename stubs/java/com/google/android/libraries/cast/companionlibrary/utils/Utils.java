// Stand-in for the Cast Companion Library's Utils (no cast device here).
package com.google.android.libraries.cast.companionlibrary.utils;

import android.content.Context;
import android.widget.Toast;

public final class Utils {

    private Utils() {
    }

    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
    }
}
