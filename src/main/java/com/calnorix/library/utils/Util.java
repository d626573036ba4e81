/*
 * Gathers app and device details and formats them as the argument list for a player initialisation
 * call: the quoted customer id, then the app, device and options JSON objects, separated by
 * commas. Lookups that fail leave defaults in place rather than aborting.
 */
package com.calnorix.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import org.json.JSONObject;

public class Util {

    private static final String TAG = Util.class.getSimpleName();

    private static final String FIRE_TV_DEVICE = "AFT";
    private static final String AMAZON = "Amazon";


    public static String getInitPlayerArgs(Context context, String customerSlug) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        String customerId = customerSlug;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so a density of 2.0 gives 320 and 1.5 gives 240; the cast drops
        // any fraction.
        int deviceDpi = (int) (displayMetrics.density * DisplayMetrics.DENSITY_DEFAULT);

        // Defaults used when the package lookup throws; hasCalling then stays false, so the device
        // is reported as a tablet.
        String version = "Unknown";
        int build = -1;
        boolean hasCalling = false;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);

            version = pInfo.versionName;
            build   = pInfo.versionCode;

            hasCalling = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        }
        catch(Exception e) {
            Log.e(TAG, "ERROR: " + e.toString());
        }

        if (customerId == null) {
            customerId = "";
        }

        // Devices with telephony count as phones and all others as tablets. A model name
        // containing FIRE_TV_DEVICE from manufacturer AMAZON overrides both fields.
        String deviceType = hasCalling ? "phone" : "tablet";
        String platform = "android";
        if (Build.MODEL.contains(FIRE_TV_DEVICE) && Build.MANUFACTURER.equals(AMAZON)) {
            deviceType = "tv";
            platform = "amazon";
        }

        String platformVersion = Build.VERSION.RELEASE;
        String deviceBrand = Build.BRAND;
        String deviceName = Build.MODEL;
        int deviceWidth = display.getWidth();
        int deviceHeight = display.getHeight();

        String logLevel = "error";

        JSONObject appObj = new JSONObject();
        try {
            appObj.put("build", build);
            appObj.put("version", version);
        } catch (Exception e) {
        }

        JSONObject deviceObj = new JSONObject();
        try {
            deviceObj.put("platform", platform);
            deviceObj.put("platformVersion", platformVersion);
            deviceObj.put("deviceType", deviceType);
            deviceObj.put("deviceBrand", deviceBrand);
            deviceObj.put("deviceName", deviceName);
            deviceObj.put("deviceWidth", deviceWidth);
            deviceObj.put("deviceHeight", deviceHeight);
            deviceObj.put("deviceDpi", deviceDpi);
        } catch (Exception e) {
        }

        JSONObject optionsObj = new JSONObject();
        try {
            // Options are fixed here: ads on, debug off and the error log level, whatever the
            // device.
            optionsObj.put("ads", true);
            optionsObj.put("debug", false);
            optionsObj.put("logLevel", logLevel);
        } catch (Exception e) {
        }

        // With slug abc the result begins "abc", followed by the app, device and options objects
        // in that order; a null slug yields "".
        String args = "\"" + customerId + "\", " + appObj.toString() + ", " + deviceObj.toString() + ", " + optionsObj.toString();

        return args;
    }
}
