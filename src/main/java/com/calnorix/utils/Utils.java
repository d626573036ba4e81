package com.calnorix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.communication.generated.model.Device;
import com.calnorix.models.VideoListModel;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Static helpers that read app context, stored preferences, package info and build info.
 */
public class Utils {

    private static final Logger log = Logger.getLogger(Utils.class);

    /** key of the stored RPC user in local storage */
    private static final String KEY_USER_RPC = "com.calnorix.communication.User";

    /** shared preferences holding the stored RPC user */
    private static final String RPC_SHARE_PREFS_NAME = "com.calnorix.communication.Client";

    /** in this key we have authentication token encoded in the RPC user **/
    private static final String KEY_AUTH = "authKey";

    /**
     * Matches every character outside printable ASCII (space through tilde), so "Café X" becomes
     * "Caf X" in the user agent.
     */
    private static final String NON_ASCII_REGEX = "[^ -~]";
    private static final String UNKNOWN = "Unknown";

    /**
     * This method copies only data (URI) and action.
     * @param intentToCopyFrom Intent to copy from
     * @return a new empty intent with data and action.
     */
    public static Intent getIntentWithData(Intent intentToCopyFrom) {
        // Only the action and data URI are carried over; extras, flags, type and component of the
        // source intent are not copied.
        Intent intentToCopyTo;
        intentToCopyTo = new Intent();
        intentToCopyTo.setAction(intentToCopyFrom.getAction());
        intentToCopyTo.setData(intentToCopyFrom.getData());
        return intentToCopyTo;
    }

    /**
     * Gets the RPC user token.
     * If the RPC user is still stored, return the value of its authKey.
     * @return rpc user token or null if the user was deleted or not present in shared prefs
     */
    public static String getRpcUserToken() {
        String userToken = null;

        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(RPC_SHARE_PREFS_NAME,
                Context.MODE_PRIVATE);
        // Both this check and the null check below lead to a null return when no user string is
        // stored.
        if (sharedPreferences.contains(KEY_USER_RPC)) {
            String userString = sharedPreferences.getString(KEY_USER_RPC, null);
            if (userString != null) {
                // Gson throws if the stored string is not valid JSON or not a JSON object, and
                // this method does not catch it.
                JsonObject userJsonObject = new JsonParser().parse(userString).getAsJsonObject();
                if (userJsonObject.has(KEY_AUTH)) {
                    // The authKey value must be a JSON primitive for getAsString to return it.
                    userToken = userJsonObject.get(KEY_AUTH).getAsString();
                }
            }
        }
        return userToken;
    }

    /**
     * Clears the stored RPC user when it carries an authKey.
     */
    public static void clearRpcUser() {

        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(RPC_SHARE_PREFS_NAME,
                Context.MODE_PRIVATE);

        // A stored user without an authKey is left untouched.
        if (sharedPreferences.contains(KEY_USER_RPC)) {
            String userString = sharedPreferences.getString(KEY_USER_RPC, null);
            if (userString != null) {
                JsonObject userJsonObject = new JsonParser().parse(userString).getAsJsonObject();
                if (userJsonObject.has(KEY_AUTH)) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(KEY_USER_RPC, null);
                    // commit writes synchronously, so a later getRpcUserToken call reads the
                    // updated value.
                    editor.commit();
                }
            }
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-sensitive check that stops the manufacturer appearing twice: "Google" and "Pixel 4"
        // give "Google Pixel 4", while "Google" and "Google Pixel" give "Google Pixel".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String getVersionCode() {
        Context context = App.getContext();
        // "Unknown" is returned when the package info cannot be read.
        String versionCode = UNKNOWN;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            log.exception("getVersionCode", e);
        }
        return versionCode;
    }

    public static String getVersionName() {
        Context context = App.getContext();
        String versionStr = UNKNOWN;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionStr = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            log.exception("getVersionName", e);
        }
        return versionStr;

    }

    public static String getInstallerName() {
        // Stays null when the installer cannot be read or is not recorded for this package.
        String installer = null;

        try {
            installer = App.getContext().getPackageManager().getInstallerPackageName(App.getContext().getPackageName());
        } catch (IllegalArgumentException e) {
            log.w("IllegalArgumentException - error retrieving installer for package");
        }

        return installer;
    }

    /**
     * Upper-cases only the first character, so "motorola" becomes "Motorola"; null or empty input
     * gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Turns an epoch-millisecond timestamp into a relative age string; hour buckets are checked
     * before day buckets.
     */
    public static String getAge(Resources res, long timestamp) {
        /** num of milliseconds from 1970 to now */
        long now = System.currentTimeMillis();

        /** calendar for actual date **/
        Calendar calendarNow = Calendar.getInstance();

        /** calendar for video date **/
        Calendar calendarVideo = Calendar.getInstance();
        calendarVideo.setTimeInMillis(timestamp);

        /** add the days of each year from the video year on when the year changed, to keep the difference positive **/
        int diffDays = calendarNow.get(Calendar.DAY_OF_YEAR) - calendarVideo.get(Calendar.DAY_OF_YEAR);
        Calendar calendarYear = (Calendar) calendarVideo.clone();
        while (calendarNow.get(Calendar.YEAR) > calendarYear.get(Calendar.YEAR)) {
            // Corrects each year boundary. For a video on day 364 of a 365-day year, seen on day 2
            // of the next year: 2 - 364 + 365 = 3 days.
            diffDays += calendarYear.getActualMaximum(Calendar.DAY_OF_YEAR);
            calendarYear.add(Calendar.YEAR, 1);
        }

        /** difference from now in minutes */
        int diffMinutesAge = (int) ((now - timestamp) / 1000 / 60);

        /** convert minutes into hours */
        int diffHoursAge = diffMinutesAge / 60;

        if (diffHoursAge < 1) {
            // age < than 1 hour
            return res.getString(R.string.time_now);
        } else if (diffHoursAge < 2) {
            // age < than 2 hours
            return res.getString(R.string.time_one_hour_ago);
        } else if (diffHoursAge < 12 || diffDays == 0) {
            /** age < 12 hours then or same day show hours only */
            return String.format(res.getString(R.string.time_hours_ago), diffHoursAge);
        } else if (diffDays == 1) {
            // previous day
            return res.getString(R.string.time_yesterday);
        } else if (diffDays <= 14) {
            // age < 2 weeks
            return String.format(res.getString(R.string.time_days_ago), diffDays);
        } else {
            // older: show the date
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            // Formatted in the default locale's medium date style.
            return dateFormat.format(calendarVideo.getTime());
        }
    }

    /**
     * Create a device object based on current screen and brand
     *
     * @return device object
     */
    public static Device getDeviceData() {
        // Builds the device description from the screen size in pixels, density, build info, store
        // and messaging token.
        WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        int width = size.x;
        int height = size.y;

        DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;

        Device device = new Device();
        device.setAppVersion(getAppVersion());
        device.setToken(CalnorixPreferences.getInstance().getMessagingToken());

        Device.PlatformEnum platform = Device.PlatformEnum.ANDROID;
        // The Kindle flag overrides the plain Android platform.
        if (App.getConfiguration().isKindlePlatform) {
            platform = Device.PlatformEnum.KINDLE;
        }

        device.setPlatform(platform);
        device.setPlatformVersion(Build.VERSION.RELEASE);
        device.setStore(getDeviceStore());
        device.setType(getDeviceType());
        device.setBrand(Build.BRAND);
        device.setName(Build.MODEL);
        device.setWidth(width);
        device.setHeight(height);
        device.setDpi(dpi);

        return device;
    }

    /**
     * Return current device type based on runtime information
     *
     * @return device type
     */
    private static Device.TypeEnum getDeviceType() {
        // Tablet is the fallback; Fire TV is tested before handset, so a device flagged as both
        // reports TV.
        Device.TypeEnum type = Device.TypeEnum.TABLET;

        if (App.getConfiguration().isFireTv) {
            type = Device.TypeEnum.TV;
        } else if (App.getConfiguration().isHandset) {
            type = Device.TypeEnum.PHONE;
        }

        return type;
    }

    /**
     * Return current device store information
     *
     * @return device store
     */
    private static Device.StoreEnum getDeviceStore() {
        Context context = App.getContext();
        String installerPackageName = null;
        try {
            installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            log.e("Unable to read package name ", e.getMessage());
        }
        Device.StoreEnum storeEnum;
        // Both a missing installer and one StoreEnum does not recognise map to DEVELOPMENT.
        if (installerPackageName != null) {
            storeEnum = Device.StoreEnum.fromInstallerName(installerPackageName);
            if (storeEnum == null) {
                storeEnum = Device.StoreEnum.DEVELOPMENT;
            }
        } else {
            storeEnum = Device.StoreEnum.DEVELOPMENT;
        }

        return storeEnum;
    }

    /**
     * Retrieve current APK version name
     *
     * @return current version name
     */
    private static String getAppVersion() {
        Context context = App.getContext();
        String appVersion = UNKNOWN;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            log.e("Unable to read package name ", e.getMessage());
        }

        return appVersion;
    }

    /**
     * Method to check if network is connected
     *
     * @param context context used to get the connectivity service
     * @return true if network is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // There is no active network info when no default network exists, which is reported as
        // unavailable.
        return (activeNetworkInfo != null) && activeNetworkInfo.isConnected();
    }

    /**
     * Method to return a User-Agent string
     *
     * @return user agent with version, device type and device name
     */
    public static String getUserAgent() {
        // Result has the form "ANDROID <versionName> <versionCode> <type> <device name>". Only the
        // device name has its non-ASCII characters stripped.
        return "ANDROID " + getVersionName() + " " + getVersionCode() + " " +
                getDeviceType() + " " + getDeviceName().replaceAll(NON_ASCII_REGEX, "");
    }

    /**
     * Log a warning if a not null video was expected
     *
     * @param logTag custom log tag
     */
    public static void logVideoNull(String logTag) {
        // Discard log if there are no videos yet
        if (!VideoListModel.getInstance().getAllItems().isEmpty()) {
            // Only warns once videos are loaded; a missing video before the first load is
            // expected.
            log.w(logTag, "video should not be null");
        }
    }
}
