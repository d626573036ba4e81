/*
 * Persists the signed-in user's session and one-off UI flags in one private SharedPreferences
 * file, behind a process-wide singleton. init must run once with a Context before any getInstance
 * call. After that, every getter reads straight from the file, and every setter goes through
 * putString or putBoolean, which write synchronously. The user object is stored as Gson JSON, and
 * the video history as a JSON array that is rebuilt through the Video repository on read.
 * clearUserData wipes the session keys together but leaves the tip flags and the video history in
 * place.
 */
package com.calnorix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.calnorix.communication.generated.JsonUtil;
import com.calnorix.communication.generated.model.UserCreateResponse;
import com.calnorix.models.User;
import com.calnorix.models.Video;
import com.calnorix.models.repository.Repositories;

import java.util.ArrayList;
import java.util.List;

public class CalnorixPreferences {

    private static final String SHARED_PREFERENCES = "com.calnorix.preferences";
    private static final String KEY_CURRENT_USER = "com.calnorix.user";
    private static final String KEY_AUTHORIZATION_TOKEN = "com.calnorix.authorization.token";
    private static final String KEY_DEVICE_ID = "com.calnorix.device";
    private static final String KEY_LOCAL_CHANNEL_TIP_SHOWN = "com.calnorix.local.channel";
    private static final String KEY_LOCAL_CHANNEL_ONBOARDING_SEEN="com.calnorix.onboarding.local.channel";
    private static final String KEY_UNFOLLOW_TIP_USED = "com.calnorix.unfollow.used";
    private static final String KEY_MENU_TIP_SEEN = "com.calnorix.menu.seen";
    private static final String KEY_VIDEO_LIST_HISTORY = "com.calnorix.videos.history";
    private static final String KEY_LOCATION_PERMISSION_ASKED = "com.calnorix.location.asked";
    private static final String KEY_MESSAGING_TOKEN = "com.calnorix.messaging.token";

    /**
     * Set by init; each init call replaces it with a new wrapper over the same preferences file.
     */
    private static CalnorixPreferences instance;
    private SharedPreferences mSharedPreferences;

    private CalnorixPreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new CalnorixPreferences(context);
    }

    /**
     * Throws UnsupportedOperationException while init has not yet been called.
     */
    public static CalnorixPreferences getInstance() {
        if(instance == null) {
            throw new UnsupportedOperationException("Call init first");
        }
        return instance;
    }

    public void saveLocalChannelTipShown(boolean isShown) {
        putBoolean(KEY_LOCAL_CHANNEL_TIP_SHOWN, isShown);
    }

    public void saveLocalChannelOnBoardingSeen(boolean wasSeen) {
        putBoolean(KEY_LOCAL_CHANNEL_ONBOARDING_SEEN, wasSeen);
    }

    /**
     * Either flag counts: this returns true when the tip or the onboarding was recorded, and false
     * only when neither key holds true.
     */
    public boolean wasLocalChannelsSeen(){
        if(mSharedPreferences.getBoolean(KEY_LOCAL_CHANNEL_TIP_SHOWN, false) || mSharedPreferences.getBoolean(KEY_LOCAL_CHANNEL_ONBOARDING_SEEN, false)){
            return true;
        }
        return false;
    }

    public void saveAuthorizationToken(String token) {
        putString(KEY_AUTHORIZATION_TOKEN, token);
    }

    public void clearAuthorizationToken() {

        // Writing null through the editor removes the key, so getAuthorizationToken falls back to
        // its null default.
        putString(KEY_AUTHORIZATION_TOKEN, null);
    }

    public String getAuthorizationToken() {
        return mSharedPreferences.getString(KEY_AUTHORIZATION_TOKEN, null);
    }

    public void saveCurrentUser(UserCreateResponse userCreateResponse) {
        saveCurrentUser(new User(userCreateResponse));
    }

    public void saveCurrentUser(User user) {
        putString(KEY_CURRENT_USER, new Gson().toJson(user));
    }

    /**
     * The messaging token is written as an empty string rather than removed; getMessagingToken
     * also defaults to the empty string, so both read back the same.
     */
    public void clearUserData() {
        clearCurrentUser();
        clearAuthorizationToken();
        clearDevice();
        saveMessagingToken("");
    }

    public void clearCurrentUser() {
        putString(KEY_CURRENT_USER, null);
    }

    /**
     * Gson returns null for a null input string, so this yields null when no user was saved or
     * after clearCurrentUser.
     */
    public User getCurrentUser() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.fromJson(mSharedPreferences.getString(KEY_CURRENT_USER, null), User.class);
    }

    public void saveDeviceId(String deviceId) {
        putString(KEY_DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return mSharedPreferences.getString(KEY_DEVICE_ID, null);
    }

    private void clearDevice() {
        putString(KEY_DEVICE_ID, null);
    }

    public void saveUnfollowTipUsed(boolean wasUsed) {
        putBoolean(KEY_UNFOLLOW_TIP_USED, wasUsed);
    }

    public boolean wasUnfollowTipUsed() {
        return mSharedPreferences.getBoolean(KEY_UNFOLLOW_TIP_USED, false);
    }

    public void saveLocationPermissionAsked(boolean asked) {
        putBoolean(KEY_LOCATION_PERMISSION_ASKED, asked);
    }

    public boolean wasLocationPermissionAsked() {
        return mSharedPreferences.getBoolean(KEY_LOCATION_PERMISSION_ASKED, false);
    }

    public void saveMenuTipSeen(boolean wasSeen) {
        putBoolean(KEY_MENU_TIP_SEEN, wasSeen);
    }

    public boolean wasMenuTipSeen() {
        return mSharedPreferences.getBoolean(KEY_MENU_TIP_SEEN, false);
    }

    /**
     * A null or empty list removes the key instead of storing an empty array; getVideoListHistory
     * then returns an empty list, so both cases read back the same way.
     */
    public void saveVideoListHistory(List<Video> videos) {
        String toBeSaved = null;
        if(videos != null && !videos.isEmpty()) {
            toBeSaved = JsonUtil.serialize(videos);
        }

        putString(KEY_VIDEO_LIST_HISTORY, toBeSaved);
    }

    public void clearUserHistory(){
        saveVideoListHistory(null);
    }

    /**
     * Returns a new list on every call, empty when nothing is stored. Each element of the stored
     * JSON array is handed to the Video repository and the result is cast to Video, keeping the
     * saved order.
     */
    public List<Video> getVideoListHistory(){
        String data = mSharedPreferences.getString(KEY_VIDEO_LIST_HISTORY, null);
        JsonElement json = JsonUtil.getGson().fromJson(data, JsonElement.class);
        List<Video> list = new ArrayList<>();
        if (json != null && !json.isJsonNull()) {
            for (JsonElement childElem : json.getAsJsonArray()) {
                list.add((Video) Repositories.getInstance(Video.class).get(childElem));
            }
        }
        return list;
    }

    public void saveMessagingToken(String token){
        putString(KEY_MESSAGING_TOKEN, token);
    }

    public String getMessagingToken(){
        return mSharedPreferences.getString(KEY_MESSAGING_TOKEN, "");
    }

    /**
     * commit writes to disk on the calling thread before returning; its success result is ignored.
     */
    private void putString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Unboxes value, so a null Boolean would throw here; every caller in this class passes a
     * primitive.
     */
    private void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
