/*
 * Video model that adds a local watched timestamp and vote to the generated video type, plus share
 * links, thumbnail links and an mm:ss duration. A video counts as watched exactly when its
 * timestamp is non-null, and the watched-date comparator orders a history from the oldest watch to
 * the newest.
 */
package com.calnorix.models;

import com.google.gson.JsonObject;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.model.VideoBase;
import com.calnorix.utils.Logger;

import java.util.Comparator;

public class Video extends VideoBase {

    private static final int NUMBER_OF_SECONDS_IN_A_MINUTE = 60;
    private static final String SHARE_BASE_URL = "http://share.example/video/";
    private static final String SHARE_BLINKFEED_URL = "app://share.example/video/";
    private static final String VIDEO_THUMBNAIL_BASE_URL = "https://api.example/v3/thumbnails/video/";
    private static final Logger logger = Logger.getLogger(Video.class);
    /**
     * Loaded from resources when the class loads, so the app context must be ready; it is the size
     * suffix appended after the URL key in getThumbUrl.
     */
    private static final String VIDEO_THUMBNAIL_FORMAT = App.getContext().getResources()
            .getString(R.string.video_thumbnail);

    static final Comparator<? super Video> WATCHED_DATE_COMPARATOR = new Comparator<Video>() {
        @Override
        public int compare(Video leftVideo, Video rightVideo) {
            // A null watched date sorts before any date and logs a warning, and two nulls compare
            // as equal.
            if (leftVideo.getWatchedDate() == null) {
                logger.w("Trying to compare a video with null watched date ");
                return rightVideo.getWatchedDate() == null ? 0 : -1;
            } else if (rightVideo.getWatchedDate() == null) {
                logger.w("Trying to compare a video with null watched date ");
                return 1;
            } else
                return leftVideo.getWatchedDate().compareTo(rightVideo.getWatchedDate());
        }
    };

    /**
     * Epoch milliseconds of the watch, or null when unwatched; the history model sorts and ages
     * entries by this value.
     */
    private Long mWatchedDate;
    /**
     * Marked transient, so Gson skips it by default when this object is serialized.
     */
    private transient Vote mVote;

    /**
     * Return null if the video is not watched. Timestamp is the time of watch otherwise.
     * @return null if video is not watched. Timestamp is the time of watch otherwise.
     */
    public  Long getWatchedDate()
    {
        return this.mWatchedDate;
    }

    /**
     * Return true if the Video is considered watched, false otherwise.
     */
    public boolean isWatched()
    {
        return this.mWatchedDate != null;
    }

    public  void setWatchedDate(Long watchedDate)
    {
        this.mWatchedDate = watchedDate;
    }

    public Vote getVote()
    {
        return this.mVote;
    }

    public void setVote(Vote vote)
    {
        this.mVote = vote;
    }

    public JsonObject toJson(){ return getRawJson(); }

    public String getShareUrl() {

        return SHARE_BASE_URL + getUuid();
    }

    public String  getBlinkfeedShareUrl() {

        // Uses the app scheme instead of http and tags the link with a blinkfeed source query.
        return SHARE_BLINKFEED_URL + getUuid() + "?source=blinkfeed";
    }

    public String getThumbUrl() {
        // Unlike the fixed-size variants below, the size suffix here comes from the string
        // resource.
        return VIDEO_THUMBNAIL_BASE_URL + getUrlkey() + VIDEO_THUMBNAIL_FORMAT;
    }

    public String getHighResolutionThumbUrl() {
        return VIDEO_THUMBNAIL_BASE_URL + getUrlkey() + "/528x287.jpg";
    }

    public String getMediumResolutionThumbUrl() {
        return VIDEO_THUMBNAIL_BASE_URL + getUrlkey() + "/306x198.jpg";
    }

    public String getSmallResolutionThumbUrl() {
        return VIDEO_THUMBNAIL_BASE_URL + getUrlkey() + "/153x99.jpg";
    }

    public String getDurationFormatted() {
        // Splits whole seconds into minutes and seconds, e.g. 125 gives 2 and 5, formatted as
        // 02:05; minutes are not capped, so 3725 gives 62:05. A null duration throws.
        int min = this.getDuration().intValue() / NUMBER_OF_SECONDS_IN_A_MINUTE;
        int sec = this.getDuration().intValue() % NUMBER_OF_SECONDS_IN_A_MINUTE;

        return String.format("%02d:%02d", min, sec);
    }
}
