/*
 * Hides or shows the system bars by setting or clearing three system UI flags on the given decor
 * view.
 */
package com.calnorix.toReorganize.utils;

import android.view.View;

public class ViewHelper {
    /**
     * @param fullscreen whether the system bars should be hidden.
     */
    public static void toggleFullscreen(View decorView, boolean fullscreen) {
        // Starting from the current flags keeps any other visibility flags as they are; only these
        // three change.
        int uiOptions = decorView.getSystemUiVisibility();

        if (fullscreen) {
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
            uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        decorView.setSystemUiVisibility(uiOptions);
    }
}
