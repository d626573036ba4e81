/*
 * Shows the screen between videos: a countdown to the next video, an end-of-stream header with its
 * own countdown, or a video-not-available notice, picked by setMode. onFinishInflate must run
 * before start, stop, setMode or the focus methods, because it creates the Countdown and finds
 * every child view they touch. start shows the view and runs the countdown. Each onUpdate rewrites
 * both countdown texts, and onFinish, when a listener is set, reports the current mode through
 * onEnd and then hides the view through stop. A thumbs-up or thumbs-down click sends a vote to the
 * listener and ends the interstitial early.
 */
package com.calnorix.views.widgets.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnorix.R;
import com.calnorix.models.VideoListModel;
import com.calnorix.models.Vote;
import com.calnorix.utils.Countdown;

public class PlayerInterstitialView extends FrameLayout implements Countdown.Listener {

    /**
     * Length handed to the single Countdown built in onFinishInflate, which every later start
     * reuses.
     */
    private static final int COUNT_DOWN_TIME = 5;

    public enum Mode {
        NEXT,
        END,
        VIDEO_NOT_FOUND
    }
    /**
     * Stays NEXT until setMode is called; onFinish reports whichever mode was set last.
     */
    private Mode mMode = Mode.NEXT;

    private LinearLayout mInterstitialLayout;
    private TextView mHeaderText;
    private TextView mCountDownEndText;
    private TextView mCountDownText;

    private ImageButton mThumbsUpButton;
    private ImageButton mThumbsDownButton;
    private Countdown mCountdown;
    /**
     * Null until setListener is called. The click handlers, stop and onFinish check for null, but
     * start calls it directly, so a listener must be set before start.
     */
    private Listener mListener = null;
    private TextView mVideoNotAvailable;

    public PlayerInterstitialView(Context context) {
        super(context);
    }

    public PlayerInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerInterstitialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        mCountdown = new Countdown(COUNT_DOWN_TIME, this);

        mVideoNotAvailable = (TextView) findViewById(R.id.interstitial_video_not_available);

        mInterstitialLayout = (LinearLayout) findViewById(R.id.interstitial_layout);

        mThumbsDownButton = (ImageButton) findViewById(R.id.interstitial_thumbs_down);
        // The vote goes to the listener before stop runs, so onVote always arrives before onStop.
        mThumbsDownButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onVote(Vote.VOTE_DOWN);
                }
                stop();
            }
        });

        mThumbsUpButton = (ImageButton) findViewById(R.id.interstitial_thumbs_up);
        mThumbsUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onVote(Vote.VOTE_UP);
                }
                stop();
            }
        });

        mCountDownText = (TextView) findViewById(R.id.interstitial_countdown_text);
        mHeaderText = (TextView) findViewById(R.id.interstitial_header_text);
        mCountDownEndText = (TextView) findViewById(R.id.interstitial_countdown_end_text);
    }

    public interface Listener {

        void onStart();

        void onStop();

        void onEnd(Mode mode);

        void onVote(Vote vote);

    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Notifies the listener first, then runs the countdown and makes the view visible.
     */
    public void start() {
        mListener.onStart();
        mCountdown.start();
        setVisibility(VISIBLE);
    }

    /**
     * Both vote buttons and onFinish call this, so onStop also fires when the countdown ends. GONE
     * takes the view out of layout rather than only hiding it.
     */
    public void stop() {
        if(mListener != null) {
            mListener.onStop();
        }
        mCountdown.stop();
        setVisibility(GONE);
    }

    public void requestFocusThumbsUp() {
        mThumbsUpButton.requestFocus();
    }

    /**
     * DPAD_RIGHT moves focus to thumbs up and DPAD_LEFT moves it to thumbs down. Any other key
     * code leaves focus where it is.
     */
    public void changeFocus(int keyCode){
        if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            mThumbsUpButton.requestFocus();
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            mThumbsDownButton.requestFocus();
    }

    /**
     * isStreamEmpty is true exactly when the shared VideoListModel reports a stream size of 0.
     * This form never supplies its own final message.
     */
    public void setMode(Mode mode) {
        setMode(mode, VideoListModel.getInstance().getStreamSize() == 0, null);
    }

    /**
     * Only END reads isStreamEmpty and finalMessage. A null finalMessage means the newscast
     * string.
     */
    public void setMode(Mode mode, boolean isStreamEmpty, String finalMessage) {
        mMode = mode;
        switch(mode) {
            // Hides the whole countdown layout and leaves only the not-available text showing.
            case VIDEO_NOT_FOUND:
                mInterstitialLayout.setVisibility(GONE);
                mVideoNotAvailable.setVisibility(VISIBLE);
                break;
            // Inside the layout, only the next-video countdown text is shown.
            case NEXT:
                mInterstitialLayout.setVisibility(VISIBLE);
                mVideoNotAvailable.setVisibility(GONE);
                mHeaderText.setVisibility(GONE);
                mCountDownEndText.setVisibility(GONE);
                mCountDownText.setVisibility(VISIBLE);
                break;
            case END:
                if(finalMessage == null) {
                    finalMessage = getResources().getString(R.string.newscast);
                }
                mInterstitialLayout.setVisibility(VISIBLE);
                mVideoNotAvailable.setVisibility(GONE);
                // isStreamEmpty picks the header template, and finalMessage fills its format
                // argument.
                mHeaderText.setText(String.format(isStreamEmpty
                        ? getResources().getString(R.string.player_empty_stream_interstitial_header)
                        : getResources().getString(R.string.player_final_interstitial_header),
                        finalMessage));
                // While END is active, the end countdown text replaces the next-video one.
                mHeaderText.setVisibility(VISIBLE);
                mCountDownEndText.setVisibility(VISIBLE);
                mCountDownText.setVisibility(GONE);
                break;
        }
    }

    /**
     * Passes along the mode that was current when the countdown ran out. The stop that follows
     * also fires onStop.
     */
    @Override
    public void onFinish() {
        if(mListener != null) {
            mListener.onEnd(mMode);
            stop();
        }
    }

    /**
     * Both texts are refreshed on every tick, whatever the mode, so a switch between NEXT and END
     * during a countdown shows the right number at once. For secondsLeft 3, each format string
     * receives 3 as its argument.
     */
    @Override
    public void onUpdate(int secondsLeft) {
        mCountDownText.setText(String.format(
                getResources().getString(R.string.player_interstitial_next),
                secondsLeft));
        mCountDownEndText.setText(String.format(
                getResources().getString(R.string.player_final_interstitial_next),
                secondsLeft));
    }
}
