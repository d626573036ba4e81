/*
 * Captures device traits once. The form-factor flags and the default orientation come from
 * resource values, which Android can vary by screen qualifiers, and the Amazon checks come from
 * the Build manufacturer and model strings.
 */
package com.calnorix.toReorganize.utils;

import android.content.res.Resources;
import android.os.Build;

import com.calnorix.R;

public class Configuration {
    private static final String AMAZON = "Amazon";
    private static final String FIRE_TV_DEVICE = "AFT";
    private static final String FIRE_PHONE = "SD4930UR";
    private static final String KINDLE_TABLET = "KF";

    public final int defaultOrientation;
    public final boolean isHandset;
    public final boolean isTablet;
    public final boolean is7inch;
    public final boolean is10inch;
    public final boolean isFireTv;
    public final boolean isKindlePlatform;

    public Configuration(Resources res) {
        defaultOrientation = res.getInteger(R.integer.default_orientation);

        isHandset = res.getBoolean(R.bool.is_handset);
        isTablet = res.getBoolean(R.bool.is_tablet);
        is7inch = res.getBoolean(R.bool.is_7_inch);
        is10inch = res.getBoolean(R.bool.is_10_inch);

        isFireTv = Build.MODEL.startsWith(FIRE_TV_DEVICE) && Build.MANUFACTURER.equals(AMAZON);
        // This matches any device from that manufacturer, so every device with isFireTv true also
        // has isKindlePlatform true.
        isKindlePlatform = Build.MANUFACTURER.equals(AMAZON);
    }
}
