// Stand-in for the Cast Companion Library's VideoCastConsumer (no cast device here).
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;

/**
 * Callbacks of VideoCastManager, delivered on the main thread.
 */
public interface VideoCastConsumer {

    void onConnected();

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationDisconnected(int errorCode);

    void onDisconnected();

    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo routeInfo);

    void onCastAvailabilityChanged(boolean castPresent);

    void onUiVisibilityChanged(boolean visible);

    void onRemoteMediaPlayerStatusUpdated();

    void onRemoteMediaPlayerMetadataUpdated();
}
