// Stand-in for Fabric: keeps the kits it is started with, so they can be looked up by class.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric sSingleton;

    private final Kit[] mKits;

    private Fabric(Kit[] kits) {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sSingleton == null) {
            sSingleton = new Fabric(kits);
        }
        return sSingleton;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> cls) {
        if (sSingleton != null) {
            for (Kit kit : sSingleton.mKits) {
                if (cls.isInstance(kit)) {
                    return cls.cast(kit);
                }
            }
        }
        return null;
    }
}
