// Stand-in for the Facebook SDK entry point; there is no Facebook service here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Nothing to set up: tokens live only in memory (see AccessToken).
     */
    public static void sdkInitialize(Context context) {
    }
}
