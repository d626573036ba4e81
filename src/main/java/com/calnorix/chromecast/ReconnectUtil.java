/*
 * Tries to reconnect to the last selected cast device when a connection is suspended and then
 * lost. onDeviceSelected stores the device and route, and onConnectionSuspended opens a ten-second
 * window. A disconnect inside that window schedules forceReconnect one second later, which
 * reselects the stored device and route if nothing is connected or connecting. One shared instance
 * holds the application context.
 */
package com.calnorix.chromecast;

import android.content.Context;
import android.os.Handler;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.calnorix.utils.Logger;

public class ReconnectUtil {

    private static final int TEN_SEC_DELAY = 10000;
    private static final int ONE_SEC_DELAY = 1000;
    private static final Logger log = Logger.getLogger(ReconnectUtil.class);

    private static ReconnectUtil instance;

    private MediaRouter.RouteInfo mRouteInfo;
    private CastDevice mDevice;
    private boolean mConnectionSuspended = false;
    private Context mContext;

    private ReconnectUtil(Context context) {
        mContext = context;
    }

    public static ReconnectUtil getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, because the instance outlives any
            // one caller. Later calls ignore their context argument.
            instance = new ReconnectUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null arguments leave the previous value, so the last known device and route stay available
     * for a reconnect.
     */
    public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo routeInfo) {
        if (routeInfo != null) {
            mRouteInfo = routeInfo;
        }

        if (device != null) {
            mDevice = device;
        }
    }

    public void onConnectionSuspended() {
        // A repeated suspension inside the window does not extend it; the flag clears ten seconds
        // after the first one.
        if (!mConnectionSuspended) {
            mConnectionSuspended = true;
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mConnectionSuspended = false;
                }
            }, TEN_SEC_DELAY);
        }
    }

    public void onDisconnected() {
        // A disconnect leads to a reconnect only if it follows a suspension within ten seconds.
        if (mConnectionSuspended) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    forceReconnect();
                }
            }, ONE_SEC_DELAY);
        }
    }

    private void forceReconnect() {
        log.w("Force reconnect");
        boolean isConnecting;
        if (VideoCastManager.getInstance().isConnected() || VideoCastManager.getInstance().isConnecting()) {
            isConnecting = true;
        } else {
            isConnecting = false;
        }
        // All conditions are checked again after the one-second delay. A disconnect 9.5 s after
        // the suspension reaches this check at 10.5 s, after the flag was cleared at 10 s, so no
        // reconnect happens.
        if (mRouteInfo != null &&
                mDevice != null &&
                mConnectionSuspended &&
                !isConnecting) {
            // must stop playing first and then reset route
            try {
                VideoCastManager.getInstance().stop();
            } catch (CastException e) {
                log.v("Failed to toggle playback due to other issues");
            } catch (TransientNetworkDisconnectionException e) {
                log.v("Failed to toggle playback due to temporary network issue");
            } catch (NoConnectionException e) {
                log.v("Failed to toggle playback due to network issues");
            }
            // Playback is stopped first, with failures only logged. Then the stored device is
            // handed to the cast manager and the route is selected again in the media router.
            VideoCastManager.getInstance().onDeviceSelected(mDevice, mRouteInfo);
            MediaRouter.getInstance(mContext).selectRoute(mRouteInfo);
        }
    }

    public boolean isConnectionSuspended() {
        return mConnectionSuspended;
    }
}
