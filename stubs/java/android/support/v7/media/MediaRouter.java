// Stand-in for the support library's MediaRouter (mediarouter-v7; no cast device here).
package android.support.v7.media;

import android.content.Context;

/**
 * Keeps the selected route. Routes come from the cast stand-in (VideoCastManager.onCastDeviceDetected).
 */
public final class MediaRouter {

    private static MediaRouter sInstance;

    private RouteInfo mSelectedRoute;

    private MediaRouter() {
    }

    public static MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    public void selectRoute(RouteInfo route) {
        mSelectedRoute = route;
    }

    public static class RouteInfo {

        private final String mName;

        public RouteInfo(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
