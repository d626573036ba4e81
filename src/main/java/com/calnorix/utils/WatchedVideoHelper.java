package com.calnorix.utils;

import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.api.UserApi;
import com.calnorix.communication.generated.model.RatingEnum;
import com.calnorix.communication.generated.model.WatchedVideo;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.Vote;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.network.Stats;

import java.util.Date;

/**
 * This class provides a single endpoint for user read videos.
 *
 * First call {@link #videoStart()}. When the video ends, {@link #videoEnded()} and
 * {@link #updateTime(int)}.
 */
public class WatchedVideoHelper {
    /**
     * Created on first use. Holds at most one watched record, replaced when another video starts.
     */
    private static WatchedVideoHelper sInstance;

    private Logger log = Logger.getLogger(WatchedVideoHelper.class);

    /** WatchedVideo to be sent to server */
    private WatchedVideo watchedVideo;

    /**
     * This class is here to have a single endpoint for user read videos.
     */
    private WatchedVideoHelper() {

    }

    public static WatchedVideoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new WatchedVideoHelper();
        }
        return sInstance;
    }

    /**
     * updateTime must be called before this for the PATCH to carry the read time. The record is
     * not cleared, so a second call patches again.
     */
    public void videoEnded() {
        if (watchedVideo != null) {
            patchVideo();
        }
    }

    public void videoStart() {
        // A record is only created when the current video differs (compared with equals).
        // Restarting the same video neither resets the read time nor sends another PUT.
        if (watchedVideo == null || (watchedVideo.getVideo() == null
                || !watchedVideo.getVideo().equals(VideoListModel.getInstance().getCurrent()))) {
            watchedVideo = new WatchedVideo();
            watchedVideo.setDate(new Date());
            // Read time starts at 0 s and only grows through updateTime.
            watchedVideo.setRead(0);
            watchedVideo.setVideo(VideoListModel.getInstance().getCurrent());
            readVideo();
        }
    }

    public void updateTime(int seconds) {
        // Keeps the maximum position: after 30 s, an update of 12 s (a seek back) is
        // ignored.
        if (watchedVideo != null && watchedVideo.getRead() < seconds) {
            watchedVideo.setRead(seconds);
        }
    }

    public void updateVote(Vote vote) {
        if (watchedVideo != null) {
            // Any vote other than up or down maps to a null rating, which clears an earlier
            // rating.
            RatingEnum rating = null;
            if (vote == Vote.VOTE_DOWN) {
                rating = RatingEnum.RATING_MINUS_1;
            } else if (vote == Vote.VOTE_UP) {
                rating = RatingEnum.RATING_1;
            }
            try {
                // A missing stream type skips only the stats event; the rating is still stored for
                // the PATCH.
                Stats.trackEventVideoRate(watchedVideo.getVideo().getUuid(), rating,
                        VideoListModel.getInstance().getStreamType());
            } catch (NotReadyException e) {
                log.d("StreamType not set yet");
            }
            watchedVideo.setRating(rating);
        }
    }

    private void readVideo() {
        if (watchedVideo.getVideo() != null) {
            final CalnorixPreferences prefs = CalnorixPreferences.getInstance();
            // Sent once per video at start; the response listener overrides no callbacks here.
            UserApi.usersVideosVideoUuidPut(prefs.getCurrentUser().getUuid(),
                    watchedVideo.getVideo().getUuid(), true, watchedVideo,
                    new ApiResponseListener<WatchedVideo>(WatchedVideo.class));
        }
    }

    private void patchVideo() {
        if (watchedVideo.getVideo() == null) {
            log.w("patch - watchedVideo.getVideo() should not be null");
        } else {
            final CalnorixPreferences prefs = CalnorixPreferences.getInstance();
            UserApi.usersVideosVideoUuidPatch(prefs.getCurrentUser().getUuid(),
                    watchedVideo.getVideo().getUuid(), true, watchedVideo,
                    new ApiResponseListener<WatchedVideo>(WatchedVideo.class));
        }
    }

}
