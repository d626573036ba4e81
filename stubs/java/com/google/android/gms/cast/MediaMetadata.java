// Stand-in for the Google Cast SDK's MediaMetadata (no cast device here).
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;

    private final int mMediaType;
    private final List<WebImage> mImages = new ArrayList<WebImage>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    /**
     * Never null; empty when no artwork was added.
     */
    public List<WebImage> getImages() {
        return mImages;
    }
}
