/*
 * Groups string constants shared across the app: store package identifiers, two build-tag keys and
 * share-target labels, reachable unqualified from any class implementing the interface.
 */
package com.calnorix.utils;

public interface Constants {

    String INSTALLER_AMAZON_STORE = "com.amazon.venezia";
    String INSTALLER_SAMSUNG_STORE = "com.sec.android.app.samsungapps";
    String INSTALLER_PLAY_STORE = "com.android.vending";

    String CRASHLYTICS_BUILD_FLAVOR = "build_flavor";
    String CRASHLYTICS_BUILD_STORE = "build_store";

    String SHARE_GOOGLE_PLUS = "google plus";
    String SHARE_TWITT = "twitt";
    String SHARE_MAIL = "mail";
    String SHARE_TUMBLR = "tumblr";
    String SHARE_REDDIT = "reddit";
    String SHARE_OUTLOOK = "outlook";
    String SHARE_TWEET = "tweet";

}
