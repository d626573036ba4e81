/*
 * Player implementation that shows and controls playback on a cast receiver through the
 * VideoCastManager singleton of the cast companion library. Library callbacks, received only
 * between resume and pause, report connection, status and metadata changes. Status changes become
 * Player.Listener events in updatePlayerStatus, which compares the new state with the last one
 * reported. Commands such as play, toggle, seek and volume are forwarded to the manager, with
 * network errors logged and otherwise swallowed. A timer task reports progress through onUpdate,
 * which converts milliseconds to seconds for the listener and for getTime.
 */
package com.calnorix.views.widgets.player;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.gson.JsonObject;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.chromecast.CastMessageBuilder;
import com.calnorix.chromecast.CastVideoUtil;
import com.calnorix.chromecast.UpdateTimeTask;
import com.calnorix.library.player.Player;
import com.calnorix.models.Video;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.exceptions.NotFoundException;
import com.calnorix.utils.Logger;
import com.calnorix.utils.VideoJsonUtil;

import org.json.JSONObject;

public class CastView extends RelativeLayout implements UpdateTimeTask.Listener, Player
{
    private static final Logger log = Logger.getLogger(CastView.class);
    /**
     * Cast positions, durations and seeks are in milliseconds while the Player interface uses
     * seconds; this constant converts between them.
     */
    private static final int ONE_SECOND_IN_MILLIS = 1000;
    /**
     * Volume scale exposed to callers: steps 0 to 20 map to the receiver's 0.0 to 1.0 in
     * increments of 0.05.
     */
    private static final int NUMBER_OF_AUDIO_STEPS = 20;
    private static final String TAG = CastView.class.getSimpleName();

    private UpdateTimeTask mTimerTask;
    private NetworkImageView mImage;
    private ProgressBar mLoading;
    private MediaInfo mSelectedMedia;
    private VideoCastManager mCastManager;
    private TextView mCastDeviceName;
    /**
     * Last playback state reported to the listener, compared with the manager's state to suppress
     * repeated events; it starts at 0.
     */
    private int mPlaybackState;
    /**
     * -1 means no idle reason is recorded; it is reset on playing, paused and buffering, so the
     * next idle state is reported even when its reason matches the previous one.
     */
    private int mLastIdleReason = -1;
    /**
     * Holds whole seconds, because onUpdate divides integers before storing the value.
     */
    private float mLastKnownPosition;

    private Player.Listener mPlayerListener;
    /**
     * Guards mPlayerListener between addListener, removeListener and the notifications in
     * updatePlayerStatus.
     */
    private Object monitor = new Object();

    private VideoCastConsumer mCastConsumer = new VideoCastConsumerImpl()
    {

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata,
                                           String sessionId,
                                           boolean wasLaunched)
        {
            // The device name is shown first, then the receiver is sent the init message built
            // from the application context.
            setDeviceName();
            init();
        }

        @Override
        public void onConnected()
        {
            // Stays until a playback status or the application connection replaces it with the
            // device name.
            mCastDeviceName.setText(R.string.cast_connecting);
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated()
        {
            updatePlayerStatus();
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated()
        {
            try
            {
                // Refreshes the cached media so that updateMetadata, addToList and getDuration use
                // the receiver's current item.
                mSelectedMedia =
                        mCastManager.getRemoteMediaInformation();
                updateMetadata();
                addToList();
            }
            catch (TransientNetworkDisconnectionException
                    | NoConnectionException e)
            {
                log.v(TAG,
                        "Failed to update the metadata due to network issues");
            }
        }
    };

    public CastView(Context context)
    {
        super(context);
        initView(context);
    }

    public CastView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public CastView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cast_wrapper, this, true);
        mImage = (NetworkImageView) findViewById(R.id.cast_image);
        // Draws a semi-transparent black layer over the image; a failed image load shows the
        // placeholder instead.
        mImage.setColorFilter(getResources().getColor(R.color.wup_black_transparent_70),
                PorterDuff.Mode.SRC_OVER);
        mImage.setErrorImageResId(R.drawable.ic_cast_placeholder);

        mLoading = (ProgressBar) findViewById(R.id.cast_video_loading);
        mCastDeviceName = (TextView) findViewById(R.id.cast_device_name);

        mCastManager = VideoCastManager.getInstance();
        // The timer reports progress back to this view through onUpdate.
        mTimerTask = new UpdateTimeTask(this);

    }

    private void setDeviceName()
    {
        // With no device name, the text already shown stays.
        if (mCastManager.getDeviceName() != null)
        {
            mCastDeviceName.setText(String.format(getResources().getString(
                    R.string.casting_to_device), mCastManager.getDeviceName()));
        }
    }

    /**
     * Makes the cast media the current video when it differs from the current one.
     */
    private void addToList()
    {
        if (mSelectedMedia != null)
        {
            try
            {
                // The video is rebuilt from the JSON in the media's custom data; a
                // NotFoundException is logged and leaves the list unchanged.
                Video videoObject = VideoJsonUtil.getVideo(mSelectedMedia
                        .getCustomData());
                Video currentVideo = VideoListModel.getInstance().getCurrent();
                // Nothing is set while the list has no current video, and a video equal to the
                // current one is not set again.
                if (currentVideo != null && !currentVideo.equals(videoObject))
                {
                    VideoListModel.getInstance().setCurrent(videoObject);
                }
            }
            catch (NotFoundException e)
            {
                log.exception("Unable to get video from custom data "
                        + mSelectedMedia.getCustomData(), e);
            }

        }
    }

    private void updateMetadata()
    {
        if (mSelectedMedia != null)
        {
            MediaMetadata mm = mSelectedMedia.getMetadata();
            // Only the first image of the metadata is shown; with no images, the previous image
            // stays.
            if (!mm.getImages().isEmpty())
            {
                showImage(mm.getImages().get(0).getUrl()
                        .toString());
            }
        }
    }

    private void showImage(String url)
    {
        if (url != null)
        {
            mImage.setImageUrl(url, App.getImageLoader());
        }

    }

    private void updatePlayerStatus()
    {
        int mediaStatus;
        mediaStatus = mCastManager.getPlaybackStatus();
        // Skips repeated states: two PLAYING updates in a row produce one onVideoPlaying, and an
        // IDLE update passes again only if its idle reason differs from the stored one.
        if (mediaStatus == mPlaybackState && isSameIdleReason(mediaStatus))
        {
            return;
        }

        // Returning here leaves mPlaybackState unchanged, so the state is still reported when
        // addListener later calls this method.
        if (mPlayerListener == null)
        {
            return;
        }
        mPlaybackState = mediaStatus;
        switch (mediaStatus)
        {
            case MediaStatus.PLAYER_STATE_PLAYING:
                setDeviceName();
                mLastIdleReason = -1;
                // The progress timer is restarted on each transition into PLAYING.
                mTimerTask.restartVideoProgressTimer();
                showLoading(false);
                synchronized (monitor)
                {
                    if (mPlayerListener != null)
                    {
                        mPlayerListener.onVideoPlaying();
                    }
                }
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                setDeviceName();
                mLastIdleReason = -1;
                showLoading(false);
                synchronized (monitor)
                {
                    if (mPlayerListener != null)
                    {
                        mPlayerListener.onVideoPausing();
                    }
                }
                break;

            case MediaStatus.PLAYER_STATE_IDLE:
                // While idle, the device line shows the loading text instead of the device name.
                mCastDeviceName.setText(R.string.cast_loading);
                showLoading(false);
                if (mCastManager.getMediaStatus() != null)
                {
                    // The reason is stored so that isSameIdleReason can suppress the same idle
                    // update next time.
                    int idleReason = mCastManager.getMediaStatus().getIdleReason();
                    mLastIdleReason = idleReason;
                    switch (idleReason)
                    {
                        case MediaStatus.IDLE_REASON_ERROR:

                            synchronized (monitor)
                            {
                                if (mPlayerListener != null)
                                {
                                    // An error is reported with details built from the status
                                    // custom data and is followed by an end event, so listeners
                                    // also handle it as a finished video.
                                    mPlayerListener
                                            .onVideoError(VideoJsonUtil.getVideoError(mCastManager
                                                    .getMediaStatus()
                                                    .getCustomData()));
                                    mPlayerListener.onVideoEnded();
                                }
                            }
                            break;
                        case MediaStatus.IDLE_REASON_FINISHED:

                            synchronized (monitor)
                            {
                                if (mPlayerListener != null)
                                {
                                    mPlayerListener.onVideoEnded();
                                }
                            }
                            break;
                        // Other idle reasons are recorded but not reported.
                        default:
                            break;
                    }
                }
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                mLastIdleReason = -1;
                // Only buffering shows the spinner; the playing, paused and idle branches hide it.
                showLoading(true);
                synchronized (monitor)
                {
                    if (mPlayerListener != null)
                    {
                        mPlayerListener.onVideoBuffering();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Returns true for every state except idle, so only idle updates compare reasons; a missing
     * media status counts as a different reason and lets the update through.
     */
    private boolean isSameIdleReason(int mediaPLayback)
    {
        boolean result = true;
        if (mediaPLayback == MediaStatus.PLAYER_STATE_IDLE)
        {
            MediaStatus mediaStatus = mCastManager.getMediaStatus();
            if (mediaStatus == null)
            {
                result = false;
            }
            else
            {
                if (mediaStatus.getIdleReason() != mLastIdleReason)
                {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public void showLoading(boolean isShowing)
    {
        // INVISIBLE keeps the spinner's space in the layout, so surrounding views do not shift.
        mLoading.setVisibility(isShowing ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void sync()
    {
        // Pulls the device name, current media and playback state from the manager without waiting
        // for a callback; on a network error the name is still updated, but the media and state
        // keep their previous values.
        setDeviceName();
        try
        {
            mSelectedMedia = mCastManager.getRemoteMediaInformation();
            updateMetadata();
            updatePlayerStatus();
        }
        catch (TransientNetworkDisconnectionException
                | NoConnectionException e)
        {
            log.v(TAG, "Failed to sync due to network issues");
        }
    }

    @Override
    public void onVolumeChanged(int progress)
    {
        try
        {
            // Maps the 0–20 step scale to 0.0–1.0, e.g. progress 10 sets volume 0.5.
            mCastManager.setVolume(.05 * progress);
        }
        catch (CastException e)
        {
            log.v(TAG, "Failed to set volume");
        }
        catch (TransientNetworkDisconnectionException
                | NoConnectionException e)
        {
            log.v(TAG, "Failed to set volume  due to network issues");
        }
    }

    @Override
    public int getCurrentVolume()
    {
        int volume = 0;
        try
        {
            // Inverse of onVolumeChanged, truncated: a volume of 0.53 gives 10 steps, and a
            // network error returns 0.
            volume =
                    (int) (mCastManager.getVolume() *
                            NUMBER_OF_AUDIO_STEPS);
        }
        catch (TransientNetworkDisconnectionException
                | NoConnectionException e)
        {
            log.v(TAG, "Failed to get volume  due to network issues");
        }
        return volume;
    }

    @Override
    public int getMaxVolume()
    {
        return NUMBER_OF_AUDIO_STEPS;
    }

    @Override
    public boolean isPlaying()
    {
        try
        {
            // Network errors are logged and reported as not playing.
            return mCastManager.isRemoteMediaPlaying();
        }
        catch (TransientNetworkDisconnectionException e)
        {
            log.v(TAG,
                    "Failed to send init message due to network issues");
        }
        catch (NoConnectionException e)
        {
            log.v(TAG, "Failed to load media due to network issues");
        }
        return false;
    }

    @Override
    public void onUpdate(int current, int total)
    {
        if (mPlayerListener != null)
        {
            // Integer division: 12750 ms becomes 12 s, and the total is truncated the same way.
            mLastKnownPosition = current / ONE_SECOND_IN_MILLIS;
            mPlayerListener.onVideoTime(mLastKnownPosition,
                    total / ONE_SECOND_IN_MILLIS);
        }
    }

    /**
     * Left empty because the receiver is set up by the private init when the cast application
     * connects.
     */
    @Override
    public void init(String userUUID, String playerURL, Boolean enableAd,
                     Boolean debug, String flavor)
    {
        //nothing in that case
    }

    private void init()
    {
        try
        {
            // Sent from onApplicationConnected, once per application connection.
            mCastManager.sendDataMessage(CastMessageBuilder.buildInitPlayer(getContext().getApplicationContext()));
        }
        catch (TransientNetworkDisconnectionException e)
        {
            log.v(TAG,
                    "Failed to send init message due to network issues");
        }
        catch (NoConnectionException e)
        {
            log.v(TAG, "Failed to send initMessage due to network issues");
        }
    }

    @Override
    public void play(JsonObject jsonStream, String mediaUrl, int seek)
    {
        // The media is built before the receiver is queried, so it can be compared with what is
        // already playing.
        MediaInfo mediaInfo = CastMessageBuilder.buildPlayEvent(jsonStream, mediaUrl);

        try
        {
            mSelectedMedia = mCastManager.getRemoteMediaInformation();
            // Loading is skipped when the receiver already plays the same video, so a repeated
            // play call neither restarts it nor applies the seek.
            if (!CastVideoUtil.isSameVideoPlaying(mSelectedMedia, mediaInfo))
            {
                // Autoplay is on, and the start position converts seconds to milliseconds, e.g.
                // seek 30 starts at 30000 ms.
                mCastManager.loadMedia(mediaInfo, true, seek * ONE_SECOND_IN_MILLIS);

                // start playing, updateMetadata will be called by caster
                mTimerTask.stopVideoProgressTimer();

                //force buffering
                if (mPlayerListener != null)
                {
                    mPlayerListener.onVideoLoading();
                }

                // The thumbnail is taken from the custom data of the new media, so an image can
                // show before the receiver's metadata arrives.
                showImage(mediaInfo.getCustomData());
            }
        }
        catch (TransientNetworkDisconnectionException
                | NoConnectionException e)
        {
            log.v(TAG, "Failed to load media due to network issues");
        }
    }

    @Override
    public void play(JsonObject jsonStream, String mediaUrl)
    {
        // Starts playback from the beginning.
        play(jsonStream, mediaUrl, 0);
    }

    private void showImage(JSONObject videoJsonObject)
    {
        String imageUrl = null;
        try
        {
            // A missing thumbnail leaves imageUrl null, and showImage then keeps the current
            // image.
            imageUrl = VideoJsonUtil.getVideoThumbnailUrl(videoJsonObject);

        }
        catch (NotFoundException e)
        {
            //just swallow, no image
        }

        showImage(imageUrl);
    }

    @Override
    public void resume()
    {
        // Callbacks arrive only between resume and pause: resume adds the consumer and pause
        // removes it.
        mCastManager.addVideoCastConsumer(mCastConsumer);
    }

    @Override
    public void pause()
    {
        mCastManager.removeVideoCastConsumer(mCastConsumer);
    }

    /**
     * Plays or pauses the cast depending on the current state.
     */
    @Override
    public void toggle()
    {
        try
        {
            togglePlayPause();
        }
        catch (TransientNetworkDisconnectionException e)
        {
            log.v(TAG,
                    "Failed to toggle playback due to temporary network issue");
            Utils.showToast(getContext(),
                    R.string.ccl_failed_no_connection_trans);
        }
        catch (NoConnectionException e)
        {
            log.v(TAG,
                    "Failed to toggle playback due to network issues");
            Utils.showToast(getContext(), R.string.ccl_failed_no_connection);
        }
        catch (Exception e)
        {
            log.v(TAG,
                    "Failed to toggle playback due to other issues");
            Utils.showToast(getContext(),
                    R.string.ccl_failed_perform_action);
        }
    }

    /**
     * Plays or pauses the cast depending on the current state.
     */
    private void togglePlayPause() throws CastException,
            TransientNetworkDisconnectionException, NoConnectionException
    {
        // Each handled branch sends a command and sets the state to buffering as an interim value,
        // so the updatePlayerStatus call below treats any state other than buffering reported by
        // the manager as a change and reports it.
        switch (mPlaybackState)
        {
            case MediaStatus.PLAYER_STATE_PAUSED:
                mCastManager.play();
                mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
                mTimerTask.restartVideoProgressTimer();
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                // From idle, the last selected media is loaded again from position 0.
                mCastManager.loadMedia(mSelectedMedia, true, 0);
                mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
                mTimerTask.restartVideoProgressTimer();
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                mCastManager.pause();
                mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
                break;
            default:
                break;
        }
        updatePlayerStatus();
    }

    @Override
    public float getTime()
    {
        // Set only by onUpdate, so it stays 0 until the first progress tick and holds whole
        // seconds.
        return mLastKnownPosition;
    }

    @Override
    public void setTime(float seconds)
    {
        try
        {
            // Rounds to the nearest millisecond, e.g. 12.3456 s seeks to 12346 ms.
            mCastManager.seek(Math.round(seconds * ONE_SECOND_IN_MILLIS));
        }
        catch (TransientNetworkDisconnectionException
                | NoConnectionException e)
        {
            log.v(TAG,
                    "Failed to update the metadata due to network issues");
        }
    }

    @Override
    public void fastForward(float seconds)
    {
        // Rounded to whole seconds first, e.g. 10.6 s forwards 11000 ms.
        forward(Math.round(seconds));
    }

    @Override
    public void rewind(float seconds)
    {
        // Negated so that forward moves backwards, e.g. 5.4 s rewinds 5000 ms.
        forward(Math.round(seconds) * -1);
    }

    @Override
    public float getDuration()
    {
        // In seconds, 0 while no media is known. The stream duration is in milliseconds.
        float duration = 0L;
        if (mSelectedMedia != null)
        {
            // Float division keeps fractions, e.g. 90500 ms gives 90.5 s.
            duration = (float) mSelectedMedia.getStreamDuration() / ONE_SECOND_IN_MILLIS;
        }
        return duration;
    }

    @Override
    public void adSkip()
    {
        //not implemented
    }

    @Override
    public void addListener(Player.Listener listener)
    {
        synchronized (monitor)
        {
            // Replaces any previous listener, so only one is kept; the status update that follows
            // gives it the current state only if that state differs from the last one reported.
            mPlayerListener = listener;
            updatePlayerStatus();
        }
    }

    @Override
    public void removeListener(Player.Listener listener)

    {
        synchronized (monitor)
        {
            // Clears the listener whatever argument is passed.
            mPlayerListener = null;
        }
    }

    @Override
    public String getVersion()
    {
        return VideoCastManager.getCclVersion();
    }

    private void forward(int seconds)
    {
        // Skipped while the manager has no remote media player.
        if (mCastManager.getRemoteMediaPlayer() != null)
        {
            try
            {
                mCastManager.forward(seconds * ONE_SECOND_IN_MILLIS);
            }
            catch (TransientNetworkDisconnectionException
                    | NoConnectionException e)
            {
                log.v(TAG, "Failed to seek due to network issues");
            }
        }
    }
}
