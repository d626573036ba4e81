/*
 * Runs the cast notification while a video plays on a receiver, and drives the play queue when the
 * app is not in the foreground. A cast consumer registered in onCreate and removed in onDestroy
 * reacts to connection events: it replays the current list video, or hands suspensions and
 * disconnects to ReconnectUtil. Each remote player status passes through updatePlayerStatus. That
 * method moves to the next video on finish or error, and restarts the shared UpdateTimeTask when
 * playback starts. The timer's listener reports progress only while mVisible is set, and the
 * notification's skip buttons broadcast to CalnorixVideoIntentReceiver.
 */
package com.calnorix.chromecast;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.notification.VideoCastNotificationService;
import com.calnorix.R;
import com.calnorix.activities.AppLifecycleCallback;
import com.calnorix.communication.generated.model.EventVideoPlay;
import com.calnorix.communication.generated.model.EventVideoPlayHelper;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotFoundException;
import com.calnorix.utils.Logger;
import com.calnorix.utils.VideoJsonUtil;
import com.calnorix.utils.WatchedVideoHelper;

public class CalnorixCastNotificationService extends VideoCastNotificationService {

    private static final Logger log = Logger.getLogger(CalnorixCastNotificationService.class);
    private static final String TAG = CalnorixCastNotificationService.class.getSimpleName();
    private static final int ONE_SECOND_IN_MILLIS = 1000;

    /**
     * Created in the constructor, before onCreate. It collects play events and tracks which video
     * uuid is current.
     */
    private EventVideoPlayHelper mPlayEventHelper;
    private VideoCastConsumerImpl mCastConsumer;
    private ReconnectUtil mReconnectUtils;
    /**
     * Gates progress reporting in mUpdateListener. It is set from the visibility intent in
     * onStartCommand and, inverted, from onUiVisibilityChanged.
     */
    private boolean mVisible;
    private UpdateTimeTask mUpdateTask;
    /**
     * These hold the last status and idle reason acted on. -1 matches no player state, so the
     * first status update after creation always passes the change check.
     */
    private int mLastStatus = -1;
    private int mLastIdleReason = -1;
    private MediaInfo mSelectedMedia;

    public CalnorixCastNotificationService() {
        mPlayEventHelper = EventVideoPlayHelper.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mReconnectUtils = ReconnectUtil.getInstance(this);
        mCastConsumer = new VideoCastConsumerImpl() {
            @Override
            public void onUiVisibilityChanged(boolean visible) {
                // Stores the opposite of the reported UI visibility, so progress is reported while
                // the app's own cast UI is not shown.
                CalnorixCastNotificationService.this.mVisible = !visible;
            }

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
                                               boolean wasLaunched) {
                // Only in the background does the service start the current list video;
                // CastVideoUtil.play ignores a null video.
                if (AppLifecycleCallback.getInstance().isBackground()) {
                    CastVideoUtil.play(VideoListModel.getInstance().getCurrent());
                }
            }

            @Override
            public void onConnectionSuspended(int cause) {
                // Suspensions in the foreground are not forwarded, so ReconnectUtil's ten-second
                // window opens only for background sessions.
                if (AppLifecycleCallback.getInstance().isBackground()) {
                    mReconnectUtils.onConnectionSuspended();
                }
            }

            @Override
            public void onDisconnected() {
                // Forwarded in every case; ReconnectUtil acts only if a suspension was recorded
                // shortly before.
                mReconnectUtils.onDisconnected();
            }
        };
        // mCastManager comes from the superclass, so this must follow super.onCreate(). The same
        // consumer instance is removed in onDestroy.
        mCastManager.addVideoCastConsumer(mCastConsumer);
        // This task is never scheduled itself. It keeps the status and creates a fresh scheduled
        // task on each restartVideoProgressTimer.
        mUpdateTask = new UpdateTimeTask(mUpdateListener);
    }

    @Override
    public void onDestroy() {
        mCastManager.removeVideoCastConsumer(mCastConsumer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // A null intent skips this check entirely, and a missing "visible" extra counts as not
            // visible.
            if ("com.google.android.libraries.cast.companionlibrary.action.notificationvisibility".equals(action)) {
                mVisible = intent.getBooleanExtra("visible", false);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onRemoteMediaPlayerStatusUpdated(int mediaStatus) {
        super.onRemoteMediaPlayerStatusUpdated(mediaStatus);
        updatePlayerStatus(mediaStatus);
    }

    private void updatePlayerStatus(int mediaStatus) {
        // Proceeds when the status changed, or when the player is idle again with a different idle
        // reason. For non-idle states isSameIdleReason returns true, so only a status change
        // counts. Example: IDLE with FINISHED once advances the queue, and a repeated IDLE with
        // FINISHED update is dropped.
        if (mediaStatus != mLastStatus || !isSameIdleReason(mediaStatus)) {
            // In the foreground nothing is recorded, so the same status arriving after the app
            // goes to the background is handled then.
            if (!AppLifecycleCallback.getInstance().isForeground()) {
                mLastStatus = mediaStatus;
                mUpdateTask.setStatus(mediaStatus);
                switch (mediaStatus) {
                    case MediaStatus.PLAYER_STATE_IDLE:
                        // Without a MediaStatus the idle reason is unknown, so neither the reason
                        // nor any end handling is applied.
                        if (mCastManager.getMediaStatus() != null) {
                            int idleReason = mCastManager.getMediaStatus().getIdleReason();
                            mLastIdleReason = idleReason;
                            switch (idleReason) {
                                case MediaStatus.IDLE_REASON_FINISHED:
                                    onVideoEnded();
                                    break;
                                case MediaStatus.IDLE_REASON_ERROR:
                                    mPlayEventHelper.addEvent(EventVideoPlay.ReasonEnum.VIDEO_ERROR);
                                    onVideoEnded();
                                    break;
                                default:
                                    // nothing to do
                                    break;
                            }
                        }
                        break;
                    case MediaStatus.PLAYER_STATE_PLAYING:
                        // Reset so that the next IDLE update, whatever its reason, passes
                        // isSameIdleReason.
                        mLastIdleReason = -1;
                        try {
                            mSelectedMedia = VideoCastManager.getInstance().getRemoteMediaInformation();

                            // The video uuid travels in the custom data set by CastMessageBuilder.
                            // Without custom data the timer is left as it was.
                            if (mSelectedMedia != null && mSelectedMedia.getCustomData() != null) {
                                String videoUuid = VideoJsonUtil.getVideoUuid(mSelectedMedia.getCustomData());
                                // Both branches restart the timer. The else branch also makes the
                                // uuid current in the event helper, even when the uuid is null.
                                if (videoUuid != null
                                        && mPlayEventHelper.getVideo() != null
                                        && mPlayEventHelper.getVideo().equals(videoUuid)) {
                                    mUpdateTask.restartVideoProgressTimer();
                                } else {
                                    //is new video
                                    mPlayEventHelper.setVideo(videoUuid);
                                    mUpdateTask.restartVideoProgressTimer();
                                }
                            }
                        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                            log.v(TAG, "Failed to update the progress bar due to network issues");
                        } catch (NotFoundException e) {
                            log.exception("Could not extract video uuid from custom data", e);
                        }
                        break;
                    case MediaStatus.PLAYER_STATE_PAUSED:
                    case MediaStatus.PLAYER_STATE_BUFFERING:
                        // Pausing or buffering clears the idle reason but leaves the timer
                        // running; UpdateTimeTask itself skips ticks while buffering.
                        mLastIdleReason = -1;
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Returns true for any non-idle state. For IDLE it returns false when there is no MediaStatus,
     * or when its idle reason differs from mLastIdleReason, for example -1 after a PLAYING update.
     */
    private boolean isSameIdleReason(int mediaPLayback) {
        boolean isSame = true;
        if (mediaPLayback == MediaStatus.PLAYER_STATE_IDLE) {
            MediaStatus mediaStatus = mCastManager.getMediaStatus();
            if (mediaStatus == null) {
                isSame = false;
            } else {
                if (mediaStatus.getIdleReason() != mLastIdleReason) {
                    isSame = false;
                }
            }
        }
        return isSame;
    }

    /**
     * Shared by the FINISHED and ERROR paths. It records the end and stops progress ticks, then
     * plays the next list video or asks for more videos, which plays the next video once they
     * arrive.
     */
    private void onVideoEnded() {
        WatchedVideoHelper.getInstance().videoEnded();
        mPlayEventHelper.addEvent(EventVideoPlay.ReasonEnum.VIDEO_ENDED);
        mUpdateTask.stopVideoProgressTimer();
        if (VideoListModel.getInstance().hasNext()) {
            Video video = VideoListModel.getInstance().next();
            CastVideoUtil.play(video);
        } else {
            CastVideoUtil.requestMoreNewscastVideos();
        }
    }

    private UpdateTimeTask.Listener mUpdateListener = new UpdateTimeTask.Listener() {

        @Override
        public void onUpdate(int currentPos, int duration) {
            // currentPos is in milliseconds. The event helper gets it raw, and the watched helper
            // gets whole seconds by integer division, so 65400 ms gives 65.
            if (mVisible) {
                int currentPosInSeconds = currentPos / ONE_SECOND_IN_MILLIS;
                mPlayEventHelper.setRead(currentPos);
                WatchedVideoHelper.getInstance().updateTime(currentPosInSeconds);
            }
        }
    };

    @Override
    protected NotificationCompat.Action getSkipNextAction() {
        // The intent is explicit to CalnorixVideoIntentReceiver, limited to this package, and
        // carries the play-next action that the receiver switches on.
        Intent intent = new Intent(this, CalnorixVideoIntentReceiver.class);
        intent.setAction("com.google.android.libraries.cast.companionlibrary.action.playnext");
        intent.setPackage(getPackageName());
        // Both skip actions use request code 0, but their different intent actions keep the two
        // PendingIntents distinct.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        int iconResourceId = R.drawable.ic_notification_skip_next_48dp;
        return new NotificationCompat.Action.Builder(iconResourceId,
                getString(R.string.ccl_skip_next), pendingIntent).build();
    }

    @Override
    protected NotificationCompat.Action getSkipPreviousAction() {
        Intent intent = new Intent(this, CalnorixVideoIntentReceiver.class);
        // Built the same way as getSkipNextAction, but with the play-previous action, icon and
        // label.
        intent.setAction("com.google.android.libraries.cast.companionlibrary.action.playprev");
        intent.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        int iconResourceId = R.drawable.ic_notification_skip_prev_48dp;
        return new NotificationCompat.Action.Builder(iconResourceId,
                getString(R.string.ccl_skip_previous), pendingIntent).build();
    }
}
