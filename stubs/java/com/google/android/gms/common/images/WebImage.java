// Stand-in for the Google Play services WebImage used by the Cast SDK (no cast device here).
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    private final Uri mUrl;

    public WebImage(Uri url) {
        mUrl = url;
    }

    public Uri getUrl() {
        return mUrl;
    }
}
