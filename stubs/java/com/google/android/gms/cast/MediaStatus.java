// Stand-in for the Google Cast SDK's MediaStatus (no cast device here).
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * State of the remote player at one moment.
 */
public class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    private final int mPlayerState;
    private final int mIdleReason;
    private final JSONObject mCustomData;

    /**
     * The constructor is public here so a status can be built directly, while the Cast SDK fills
     * MediaStatus from receiver messages.
     */
    public MediaStatus(int playerState, int idleReason, JSONObject customData) {
        mPlayerState = playerState;
        mIdleReason = idleReason;
        mCustomData = customData;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public JSONObject getCustomData() {
        return mCustomData;
    }
}
