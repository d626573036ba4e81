// Stand-in for the Google Cast SDK's CastDevice (no cast device here).
package com.google.android.gms.cast;

public class CastDevice {

    private final String mFriendlyName;

    public CastDevice(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}
