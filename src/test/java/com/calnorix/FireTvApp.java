package com.calnorix;

import org.robolectric.shadows.ShadowBuild;

/** The app on a Fire TV: Amazon's "AFT" model, read by Configuration when the app starts. */
public class FireTvApp extends App {
    @Override
    public void onCreate() {
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTMM");
        super.onCreate();
    }
}
