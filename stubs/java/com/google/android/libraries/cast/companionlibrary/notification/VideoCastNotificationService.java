// Stand-in for the Cast Companion Library's VideoCastNotificationService (no cast device here).
package com.google.android.libraries.cast.companionlibrary.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

/**
 * Shows the cast notification while a session is connected and no cast screen is visible, with the
 * configured actions. Started by VideoCastManager with the visibility action.
 */
public class VideoCastNotificationService extends Service {

    public static final String ACTION_NOTIFICATION_VISIBILITY =
            "com.google.android.libraries.cast.companionlibrary.action.notificationvisibility";
    public static final String ACTION_TOGGLE_PLAYBACK =
            "com.google.android.libraries.cast.companionlibrary.action.toggleplayback";
    public static final String ACTION_STOP = "com.google.android.libraries.cast.companionlibrary.action.stop";
    public static final String ACTION_PLAY_NEXT = "com.google.android.libraries.cast.companionlibrary.action.playnext";
    public static final String ACTION_PLAY_PREV = "com.google.android.libraries.cast.companionlibrary.action.playprev";

    private static final int NOTIFICATION_ID = 1;

    protected VideoCastManager mCastManager;
    private boolean mNotificationVisible;

    private VideoCastConsumerImpl mConsumer = new VideoCastConsumerImpl() {

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            VideoCastNotificationService.this.onRemoteMediaPlayerStatusUpdated(mCastManager.getPlaybackStatus());
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            updateNotification();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mCastManager = VideoCastManager.getInstance();
        mCastManager.addVideoCastConsumer(mConsumer);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_NOTIFICATION_VISIBILITY.equals(intent.getAction())) {
            mNotificationVisible = intent.getBooleanExtra("visible", false);
        }
        updateNotification();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mCastManager.removeVideoCastConsumer(mConsumer);
        getNotificationManager().cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    /**
     * Called on every status update of the remote player with its MediaStatus.PLAYER_STATE_*.
     */
    protected void onRemoteMediaPlayerStatusUpdated(int mediaStatus) {
        updateNotification();
    }

    protected NotificationCompat.Action getSkipNextAction() {
        return new NotificationCompat.Action.Builder(android.R.drawable.ic_media_next, "Next",
                getBroadcast(ACTION_PLAY_NEXT)).build();
    }

    protected NotificationCompat.Action getSkipPreviousAction() {
        return new NotificationCompat.Action.Builder(android.R.drawable.ic_media_previous, "Previous",
                getBroadcast(ACTION_PLAY_PREV)).build();
    }

    private PendingIntent getBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private void updateNotification() {
        if (!mNotificationVisible || !mCastManager.isConnected()) {
            getNotificationManager().cancel(NOTIFICATION_ID);
            return;
        }
        boolean playing = mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING;
        // The title is the device name and the text only the play state, with no MediaStyle,
        // whereas the library's notification shows the media's own title and artwork in a
        // MediaStyle layout.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(mCastManager.getDeviceName())
                .setContentText(playing ? "Playing" : "Not playing")
                .setOngoing(true);
        PendingIntent contentIntent = getContentIntent();
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        for (int action : mCastManager.getCastConfiguration().getNotificationActions()) {
            switch (action) {
                case CastConfiguration.NOTIFICATION_ACTION_PLAY_PAUSE:
                    builder.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                            playing ? "Pause" : "Play", getBroadcast(ACTION_TOGGLE_PLAYBACK));
                    break;
                case CastConfiguration.NOTIFICATION_ACTION_SKIP_NEXT:
                    builder.addAction(getSkipNextAction());
                    break;
                case CastConfiguration.NOTIFICATION_ACTION_SKIP_PREVIOUS:
                    builder.addAction(getSkipPreviousAction());
                    break;
                case CastConfiguration.NOTIFICATION_ACTION_DISCONNECT:
                    builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Disconnect",
                            getBroadcast(ACTION_STOP));
                    break;
                default:
                    break;
            }
        }
        // Posted with notify alone, so the service never runs in the foreground, unlike the
        // library's service, which passes its notification to startForeground.
        getNotificationManager().notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Opens the target activity with a "media" bundle whose "custom-data" is the loaded media's
     * custom data as a JSON string.
     */
    private PendingIntent getContentIntent() {
        Class<?> target = mCastManager.getCastConfiguration().getTargetActivity();
        if (target == null) {
            return null;
        }
        Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            MediaInfo media = mCastManager.getRemoteMediaInformation();
            if (media != null && media.getCustomData() != null) {
                Bundle mediaBundle = new Bundle();
                mediaBundle.putString("custom-data", media.getCustomData().toString());
                intent.putExtra("media", mediaBundle);
            }
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            // no media to describe
        }
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
