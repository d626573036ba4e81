/*
 * Starts videos on the connected cast receiver and refills the list when it runs out. play builds
 * the media request through CastMessageBuilder and loads it only when the receiver is not already
 * playing the same video uuid. requestMoreNewscastVideos fetches videos and then plays the next
 * one, and isSameVideoPlaying compares uuids read from custom data.
 */
package com.calnorix.chromecast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.gson.reflect.TypeToken;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotFoundException;
import com.calnorix.models.exceptions.NotReadyException;
import com.calnorix.utils.Logger;
import com.calnorix.utils.VideoJsonUtil;
import com.calnorix.utils.VideoRequests;
import com.calnorix.utils.WatchedVideoHelper;

import java.lang.reflect.Type;
import java.util.List;

public class CastVideoUtil {

    private static final Logger log = Logger.getLogger(CalnorixCastNotificationService.class);
    private static final String TAG = CastVideoUtil.class.getSimpleName();

    /**
     * A null video is ignored. Loading starts at position 0 with autoplay, and videoStart is
     * recorded only when a load was requested. So repeating play for the video already on the
     * receiver neither restarts it nor counts a new start.
     */
    public static void play(Video video) {
        if (video != null) {
            try {
                VideoCastManager castManager = VideoCastManager.getInstance();
                MediaInfo mediaInfo = CastMessageBuilder.buildPlayEvent(video.toJson(), VideoListModel.getInstance().getStreamType().getKey());
                if (!isSameVideoPlaying(castManager.getRemoteMediaInformation(), mediaInfo)) {
                    castManager.loadMedia(mediaInfo, true, 0);
                    WatchedVideoHelper.getInstance().videoStart();
                }
            } catch (TransientNetworkDisconnectionException e) {
                log.v(TAG, "Failed to load media due to network issues");
            } catch (NoConnectionException e) {
                log.v(TAG, "Failed to load media due to transient network issues");
            } catch (NotReadyException e) {
                log.v(TAG, "stream not ready yet");
            }
        }
    }

    public static void requestMoreNewscastVideos() {
        // The anonymous subclass keeps the List<Video> type argument, so the response can be
        // deserialized into that list type.
        Type listType = new TypeToken<List<Video>>() {
        }.getType();
        ApiResponseListener<List<Video>> listener = new ApiResponseListener<List<Video>>(listType) {
            @Override
            public void onResponse(List<Video> response) {
                // Videos are added before next() is read, so the play that follows can reach the
                // newly fetched ones.
                VideoListModel.getInstance().addVideos(response);
                CastVideoUtil.play(VideoListModel.getInstance().next());
            }
        };
        VideoRequests.getInstance().requestNewscast(listener, null);
    }

    /**
     * Returns false when nothing is on the receiver or either uuid cannot be read from the custom
     * data, and true only when both uuids are equal.
     */
    public static boolean isSameVideoPlaying(MediaInfo currentMedia, MediaInfo mediaInfo) {
        boolean isSame = false;
        if (currentMedia != null) {
            try {
                String currentPlayingUuid = VideoJsonUtil.getVideoUuid(currentMedia.getCustomData());
                String mediaInfoUuid = VideoJsonUtil.getVideoUuid(mediaInfo.getCustomData());
                if (currentPlayingUuid.equals(mediaInfoUuid)) {
                    isSame = true;
                }
            } catch (NotFoundException e) {
                log.d("uuid not found");
            }
        }
        return isSame;
    }
}
