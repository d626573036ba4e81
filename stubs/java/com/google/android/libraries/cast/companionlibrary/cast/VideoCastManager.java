// Stand-in for the Cast Companion Library's VideoCastManager (no real cast device: one is announced with onCastDeviceDetected).
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.media.MediaRouter;
import android.support.v7.view.menu.MenuBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.notification.VideoCastNotificationService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the session and the remote player's state. The remote player plays as state only: a
 * device answers later, so the callbacks are posted to the main thread rather than called from
 * inside the command.
 */
public class VideoCastManager {

    private static final String TAG = "VideoCastManager";
    private static final String VERSION = "standin-1.0";

    private static VideoCastManager sInstance;

    private final Context mContext;
    private final CastConfiguration mConfiguration;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Set<VideoCastConsumer> mConsumers = new CopyOnWriteArraySet<VideoCastConsumer>();
    private int mUiCounter;
    private final List<MediaRouter.RouteInfo> mRoutes = new ArrayList<MediaRouter.RouteInfo>();
    private MenuItem mMediaRouteItem;

    private CastDevice mDevice;
    private boolean mConnecting;
    private boolean mConnected;
    private RemoteMediaPlayer mRemoteMediaPlayer;
    private MediaInfo mMediaInfo;
    private MediaStatus mMediaStatus;
    private long mPositionMs;
    private long mDurationMs;
    private long mPositionTime;
    private double mVolume = 1.0;

    private VideoCastManager(Context context, CastConfiguration configuration) {
        mContext = context.getApplicationContext();
        mConfiguration = configuration;
    }

    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        if (sInstance == null) {
            sInstance = new VideoCastManager(context, configuration);
        }
        return sInstance;
    }

    public static VideoCastManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("VideoCastManager.initialize() was not called");
        }
        return sInstance;
    }

    public static String getCclVersion() {
        // This is a fixed string here, not the library's release version.
        return VERSION;
    }

    public CastConfiguration getCastConfiguration() {
        return mConfiguration;
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        if (consumer != null) {
            mConsumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
        mConsumers.remove(consumer);
    }

    /**
     * Counts the visible screens that show cast controls. Reaching 1 or 0 reports a visibility
     * change, and the notification is shown only while nothing is visible.
     */
    public void incrementUiCounter() {
        mUiCounter++;
        if (mUiCounter == 1) {
            onUiVisibilityChanged(true);
        }
    }

    public void decrementUiCounter() {
        if (mUiCounter > 0) {
            mUiCounter--;
            if (mUiCounter == 0) {
                onUiVisibilityChanged(false);
            }
        }
    }

    private void onUiVisibilityChanged(final boolean visible) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer consumer : mConsumers) {
                    consumer.onUiVisibilityChanged(visible);
                }
            }
        });
        if (mConnected) {
            updateNotificationService();
        }
    }

    /**
     * A device found on the network (the stand-in's discovery): its route can be picked with the
     * cast button. The first route makes casting available.
     */
    public void onCastDeviceDetected(MediaRouter.RouteInfo route) {
        mRoutes.add(route);
        updateMediaRouteItem();
        if (mRoutes.size() == 1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (VideoCastConsumer consumer : mConsumers) {
                        consumer.onCastAvailabilityChanged(true);
                    }
                }
            });
        }
    }

    /**
     * The cast button shows while a route is known. A tap lists the routes and connects the one
     * picked; while connected it offers to stop casting instead.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuItemId) {
        // No MediaRouteActionProvider with a route selector is attached as the library does. A
        // plain click listener opens this class's own dialog instead.
        MenuItem item = menu.findItem(menuItemId);
        if (item != null) {
            final Context context = menu instanceof MenuBuilder ? ((MenuBuilder) menu).getContext() : mContext;
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    showRouteDialog(context);
                    return true;
                }
            });
            mMediaRouteItem = item;
            updateMediaRouteItem();
        }
        return item;
    }

    private void updateMediaRouteItem() {
        if (mMediaRouteItem != null) {
            mMediaRouteItem.setVisible(!mRoutes.isEmpty());
        }
    }

    private void showRouteDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (mConnected || mConnecting) {
            builder.setTitle(getDeviceName()).setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onDeviceSelected(null, null);
                }
            });
        } else {
            String[] names = new String[mRoutes.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = mRoutes.get(i).getName();
            }
            builder.setTitle("Cast to").setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MediaRouter.RouteInfo route = mRoutes.get(which);
                    MediaRouter.getInstance(mContext).selectRoute(route);
                    onDeviceSelected(new CastDevice(route.getName()), route);
                }
            });
        }
        builder.show();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public String getDeviceName() {
        return mDevice == null ? null : mDevice.getFriendlyName();
    }

    /**
     * A route pick. A device connects it and launches the receiver; null disconnects.
     */
    public void onDeviceSelected(final CastDevice device, final MediaRouter.RouteInfo routeInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer consumer : mConsumers) {
                    consumer.onDeviceSelected(device, routeInfo);
                }
            }
        });
        if (device == mDevice && (mConnected || mConnecting)) {
            return;
        }
        disconnect();
        if (device == null) {
            return;
        }
        mDevice = device;
        mConnecting = true;
        // The connection succeeds on the next main-thread pass with no network step. The library
        // connects through Google Play services and can report a failure instead.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting || mDevice != device) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                mRemoteMediaPlayer = new RemoteMediaPlayer();
                mMediaInfo = null;
                mPositionMs = 0;
                mMediaStatus = new MediaStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_NONE, null);
                for (VideoCastConsumer consumer : mConsumers) {
                    consumer.onConnected();
                }
                ApplicationMetadata metadata = new ApplicationMetadata();
                // A random id takes the place of the session id the receiver would return, and the
                // launch is reported as new every time.
                String sessionId = UUID.randomUUID().toString();
                for (VideoCastConsumer consumer : mConsumers) {
                    consumer.onApplicationConnected(metadata, sessionId, true);
                }
                updateNotificationService();
            }
        });
    }

    /**
     * Ends the session. The disconnect callbacks fire only if a session was connected.
     */
    public void disconnect() {
        boolean wasConnected = mConnected;
        mConnected = false;
        mConnecting = false;
        // Unlike the library's disconnect, the MediaRouter route picked in the dialog is not set
        // back to the default route, and the known routes stay listed.
        mDevice = null;
        mRemoteMediaPlayer = null;
        mMediaInfo = null;
        mMediaStatus = null;
        if (wasConnected) {
            Intent service = getNotificationServiceIntent();
            if (service != null) {
                mContext.stopService(service);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (VideoCastConsumer consumer : mConsumers) {
                        consumer.onDisconnected();
                    }
                }
            });
        }
    }

    private Intent getNotificationServiceIntent() {
        if (mConfiguration == null || !mConfiguration.isNotificationEnabled()
                || mConfiguration.getCustomNotificationService() == null) {
            return null;
        }
        return new Intent(mContext, mConfiguration.getCustomNotificationService());
    }

    /**
     * Starts the notification service, or tells it again whether its notification should show.
     */
    private void updateNotificationService() {
        Intent service = getNotificationServiceIntent();
        if (service != null) {
            service.setAction(VideoCastNotificationService.ACTION_NOTIFICATION_VISIBILITY);
            service.putExtra("visible", mUiCounter == 0);
            mContext.startService(service);
        }
    }

    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return mConnected ? mRemoteMediaPlayer : null;
    }

    public int getPlaybackStatus() {
        return mMediaStatus == null ? MediaStatus.PLAYER_STATE_UNKNOWN : mMediaStatus.getPlayerState();
    }

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnected();
        return mMediaInfo;
    }

    /**
     * The player buffers first and then plays or pauses; both states are reported.
     */
    public void loadMedia(final MediaInfo media, final boolean autoPlay, int position)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        if (media == null) {
            throw new IllegalArgumentException("media is null");
        }
        mMediaInfo = media;
        mDurationMs = 0;
        mPositionMs = Math.max(0, position);
        mPositionTime = SystemClock.elapsedRealtime();
        mMediaStatus = new MediaStatus(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE, null);
        // No load request goes to a device. The status moves from buffering to playing or paused
        // on the next main-thread pass, and the duration stays 0 until onRemoteMediaDuration
        // reports it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnected || mMediaInfo != media) {
                    return;
                }
                for (VideoCastConsumer consumer : mConsumers) {
                    consumer.onRemoteMediaPlayerMetadataUpdated();
                }
                reportStatus();
                if (mMediaInfo == media && getPlaybackStatus() == MediaStatus.PLAYER_STATE_BUFFERING) {
                    setPlayerState(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                            MediaStatus.IDLE_REASON_NONE);
                    reportStatus();
                }
            }
        });
    }

    public boolean isRemoteMediaPlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        return getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        checkMedia();
        setPlayerState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
        postStatus();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        checkMedia();
        setPlayerState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
        postStatus();
    }

    /**
     * Unloads the media; the player goes idle.
     */
    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        setPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
        mMediaInfo = null;
        mPositionMs = 0;
        postStatus();
    }

    /**
     * Does nothing while no media is loaded.
     */
    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        if (mMediaInfo != null) {
            long duration = mDurationMs;
            mPositionMs = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
            mPositionTime = SystemClock.elapsedRealtime();
            postStatus();
        }
    }

    /**
     * Moves by the given milliseconds from the current position; a negative value rewinds.
     */
    public void forward(int lengthInMillis) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        seek((int) (getPosition() + lengthInMillis));
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        return mMediaInfo == null ? 0 : mDurationMs;
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        return getPosition();
    }

    public double getVolume() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnected();
        return mVolume;
    }

    /**
     * Kept within 0.0..1.0.
     */
    public void setVolume(double volume) throws CastException, TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnected();
        // The volume lives only in this object and is not reset by disconnect, while the library
        // sets the receiver's or stream's volume.
        mVolume = Math.max(0.0, Math.min(1.0, volume));
    }

    /**
     * With no receiver application here the message is only logged.
     */
    public void sendDataMessage(String message) throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnected();
        Log.d(TAG, "data message on " + mConfiguration.getNamespaces() + ": " + message);
    }

    /**
     * The receiver's side, played by the caller as no receiver application runs here: the loaded
     * media is durationMs long (unknown, 0, until reported).
     */
    public void onRemoteMediaDuration(long durationMs) {
        if (mConnected && mMediaInfo != null) {
            mPositionMs = getPosition();
            mPositionTime = SystemClock.elapsedRealtime();
            mDurationMs = durationMs;
            postStatus();
        }
    }

    /**
     * The receiver's side: the loaded media stopped by itself (IDLE_REASON_FINISHED, or
     * IDLE_REASON_ERROR with the receiver's custom data).
     */
    public void onRemoteMediaIdle(int idleReason, JSONObject customData) {
        if (mConnected) {
            mPositionMs = getPosition();
            mPositionTime = SystemClock.elapsedRealtime();
            mMediaStatus = new MediaStatus(MediaStatus.PLAYER_STATE_IDLE, idleReason, customData);
            postStatus();
        }
    }

    /**
     * The connection to the device is lost for now; the session is kept until it drops
     * (disconnect) or comes back (onConnectivityRecovered).
     */
    public void onConnectionSuspended(final int cause) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer consumer : mConsumers) {
                    consumer.onConnectionSuspended(cause);
                }
            }
        });
    }

    public void onConnectivityRecovered() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer consumer : mConsumers) {
                    consumer.onConnectivityRecovered();
                }
            }
        });
    }

    private void checkConnected() throws NoConnectionException {
        if (!mConnected) {
            // This always throws NoConnectionException, while the library throws
            // TransientNetworkDisconnectionException instead while the connection is suspended.
            throw new NoConnectionException("not connected to a cast device");
        }
    }

    private void checkMedia() throws CastException {
        if (mMediaInfo == null) {
            throw new CastException("no media loaded");
        }
    }

    /**
     * Milliseconds; advances with elapsed time while playing, up to a known duration.
     */
    private long getPosition() {
        long position = mPositionMs;
        if (getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - mPositionTime;
        }
        long duration = mMediaInfo == null ? 0 : mDurationMs;
        return duration > 0 ? Math.min(position, duration) : position;
    }

    private void setPlayerState(int playerState, int idleReason) {
        mPositionMs = getPosition();
        mPositionTime = SystemClock.elapsedRealtime();
        mMediaStatus = new MediaStatus(playerState, idleReason, null);
    }

    private void postStatus() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                reportStatus();
            }
        });
    }

    private void reportStatus() {
        if (mConnected) {
            for (VideoCastConsumer consumer : mConsumers) {
                consumer.onRemoteMediaPlayerStatusUpdated();
            }
        }
    }
}
