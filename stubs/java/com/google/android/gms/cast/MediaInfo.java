// Stand-in for the Google Cast SDK's MediaInfo (no cast device here).
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * Describes one media item sent to the cast device.
 */
public final class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String mContentId;
    private String mContentType;
    private int mStreamType;
    private MediaMetadata mMetadata;
    private JSONObject mCustomData;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    /**
     * Milliseconds. No duration is set on the media built here, so it is unknown: 0.
     */
    public long getStreamDuration() {
        return 0;
    }

    public static class Builder {

        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mInfo.mCustomData = customData;
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}
