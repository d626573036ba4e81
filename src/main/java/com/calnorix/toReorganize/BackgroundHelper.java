/*
 * When registered as component callbacks, it ends the whole process once the system reports that
 * all of the app's UI has been hidden; configuration changes and low-memory calls do nothing.
 */
package com.calnorix.toReorganize;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.calnorix.utils.Logger;

public class BackgroundHelper implements ComponentCallbacks2 {
    private static final Logger log = Logger.getLogger(BackgroundHelper.class);

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            log.v(
                    "Killing com.calnorix process due to amazon bug " +
                    "https://developer.amazon.com/public/solutions/devices/fire-tv/docs/media-playback ");
            // Killing its own process means the app starts from scratch when next opened, with
            // nothing kept in memory.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
