/*
 * Builds the messages sent to the cast receiver: a MediaInfo whose custom data carries the video
 * JSON and stream key, and the text of an initialize message for the player.
 */
package com.calnorix.chromecast;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.gson.JsonObject;
import com.calnorix.library.utils.Util;
import com.calnorix.utils.Logger;
import com.calnorix.utils.CalnorixPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class CastMessageBuilder {

    private static final String DUMMY_VIDEO_URL = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    private static final String DUMMY_CONTENT_TYPE = "video/mp4";

    private static final String TAG = CastMessageBuilder.class.getSimpleName();
    private static final Logger log = Logger.getLogger(CastMessageBuilder.class);

    public static MediaInfo buildPlayEvent(JsonObject video, String stream) {
        JSONObject json = buildPlayData(video, stream);
        MediaMetadata mediaMetadata = new MediaMetadata(
                MediaMetadata.MEDIA_TYPE_MOVIE);

        // The content URL and type are the same for every video. Which video plays is carried only
        // in the custom data, which CastVideoUtil.isSameVideoPlaying and the notification service
        // read back.
        return new MediaInfo.Builder(DUMMY_VIDEO_URL).setContentType(DUMMY_CONTENT_TYPE)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(mediaMetadata)
                .setCustomData(json).build();
    }


    public static JSONObject buildPlayData(JsonObject video, String stream) {
        // Builds the JSON by joining strings, so video {"x":1} and stream "s" give {"data" :
        // {"x":1},"stream" : "s"}. If the text does not parse, the error is logged and an empty
        // object is returned.
        String message = "{\"data\" : " + video + ",\"stream\" : \"" + stream + "\"}";
        JSONObject object;
        try {
            object = new JSONObject(message);
        } catch (JSONException e) {
            log.exception(TAG, e);
            object = new JSONObject();
        }
        return object;
    }

    /**
     * Needs a current user in CalnorixPreferences; that user's uuid is passed to
     * Util.getInitPlayerArgs.
     */
    public static String buildInitPlayer(Context context) {
        // The result of Util.getInitPlayerArgs is inserted verbatim into the args array, and the
        // text is not parsed here.
        String message = "{\"rel\": \"initialize\",\n" +
                "\"args\":[" +
                Util.getInitPlayerArgs(context, CalnorixPreferences.getInstance().getCurrentUser().getUuid())
                + "" +
                "]" +
                "}";
        return message;
    }
}
