/*
 * Reads video fields out of JSON payloads that wrap them in a "data" object, turning every missing
 * or malformed part into a NotFoundException. getVideo hands the whole data object to the Video
 * repository, while getVideoUuid and getVideoThumbnailUrl read single strings through
 * getVideoField. The Bundle overload of getVideoUuid unwraps a "media" bundle, parses its
 * custom-data string and passes it to the JSON overload, so that payload needs the same data
 * wrapper. getVideoError is the only reader that never throws and falls back to "UNKNOWN".
 */
package com.calnorix.utils;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.calnorix.models.Video;
import com.calnorix.models.exceptions.NotFoundException;
import com.calnorix.models.repository.Repositories;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsonUtil {

    private static final Logger log = Logger.getLogger(VideoJsonUtil.class);
    private static final String TAG = VideoJsonUtil.class.getSimpleName();

    /** to get the video fields **/
    private static final String KEY_DATA = "data";
    private static final String KEY_URL = "urlkey";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_CUSTOM_DATA = "custom-data";
    private static final String KEY_ERROR = "error";

    private static final String VIDEO_THUMBNAIL_BASE_URL = "https://api.videoapp.example/v3/thumbnails/video/";
    private static final String VIDEO_THUMBNAIL_FORMAT = "/528x287.jpg";

    /**
     * The data object is serialized and parsed again because the repository takes a Gson
     * JsonElement, not an org.json object; a missing or non-object "data" raises JSONException,
     * which is logged and rethrown as NotFoundException.
     */
    public static Video getVideo(JSONObject object) throws NotFoundException {
        try {
            JSONObject videoData = object.getJSONObject(KEY_DATA);
            JsonParser parser = new JsonParser();
            JsonElement json = parser.parse(videoData.toString());
            return (Video) Repositories.getInstance(Video.class).get(json);
        } catch (JSONException e) {
            log.exception(TAG, e);
            throw new NotFoundException();
        }
    }

    public static String getVideoUuid(Bundle mediaBundle) throws NotFoundException {
        Bundle mediaWrapper = mediaBundle.getBundle("media");
        if (mediaWrapper != null && mediaWrapper.getString(KEY_CUSTOM_DATA) != null) {
            try {
                // The custom-data value is itself a JSON string, and the object parsed from it
                // must hold a "data" object containing "uuid".
                JSONObject customData = new JSONObject(mediaWrapper.getString(KEY_CUSTOM_DATA));
                return getVideoUuid(customData);
            } catch (JSONException e) {
                log.exception(TAG, e);
            }
        }
        // Reached when "media" or its custom-data is absent, and when custom-data is not valid
        // JSON.
        throw new NotFoundException();
    }

    /**
     *
     * @param object json object that contains the video url key
     * @throws NotFoundException
     */
    public static String getVideoThumbnailUrl(JSONObject object) throws NotFoundException {
        // Builds base, then the url field, then the fixed size suffix; a missing field throws
        // before toString, so no partial URL is returned.
        StringBuilder builder = new StringBuilder();
        builder.append(VIDEO_THUMBNAIL_BASE_URL);
        builder.append(getVideoField(object, KEY_URL));
        builder.append(VIDEO_THUMBNAIL_FORMAT);
        return builder.toString();
    }

    public static String getVideoUuid(JSONObject object) throws NotFoundException {
        return getVideoField(object, KEY_UUID);
    }

    public static String getVideoError(JSONObject customData) {
        String error;
        try {
            // A null customData or a missing "error" key both give "UNKNOWN", the second only
            // after logging the JSONException.
            error = customData == null ? "UNKNOWN" : customData.getString(KEY_ERROR);
        } catch (JSONException e) {
            log.exception(TAG, e);
            error = "UNKNOWN";
        }
        return error;
    }

    private static String getVideoField(JSONObject object, String field) throws NotFoundException {
        try {
            // org.json getString throws when the field is absent, so both a missing "data" and a
            // missing field end in NotFoundException.
            JSONObject videoData = object.getJSONObject(KEY_DATA);
            return videoData.getString(field);
        } catch (JSONException e) {
            log.exception(TAG, e);
            throw new NotFoundException();
        }
    }

}
