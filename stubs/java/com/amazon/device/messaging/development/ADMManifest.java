// Compile-only stand-in for Amazon Device Messaging's manifest check; the build removes it.
package com.amazon.device.messaging.development;

import android.content.Context;

public class ADMManifest {

    public static void checkManifestAuthoredProperly(Context context) {
    }
}
