package com.calnorix.views.widgets.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnorix.App;
import com.calnorix.R;

/**
 * Overlay shown over the player while an ad plays: an "Ad" label with the seconds left and a skip
 * button that appears once the ad may be skipped. Starts hidden.
 */
public class AdView extends FrameLayout {

    private TextView mCountDown;
    private Button mSkip;

    public AdView(Context context) {
        super(context);
        initViews(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        mCountDown = new TextView(context);
        mCountDown.setTextColor(Color.WHITE);
        mCountDown.setBackgroundColor(0x99000000);
        mCountDown.setPadding(padding, padding / 2, padding, padding / 2);
        LayoutParams countDownParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        countDownParams.setMargins(padding, padding, padding, padding);
        addView(mCountDown, countDownParams);

        mSkip = new Button(context);
        mSkip.setText(R.string.ad_skip);
        mSkip.setVisibility(GONE);
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        skipParams.setMargins(padding, padding, padding, padding);
        addView(mSkip, skipParams);

        setVisibility(GONE);
    }

    public void setOnSkipListener(View.OnClickListener listener) {
        mSkip.setOnClickListener(listener);
    }

    /**
     * Shows the overlay with the skip button hidden. Does nothing while already shown, so a
     * skip button that has appeared stays after the ad pauses and plays again.
     */
    public void show() {
        if (getVisibility() != VISIBLE) {
            mSkip.setVisibility(GONE);
            // The label appears with the first time the player reports.
            mCountDown.setVisibility(INVISIBLE);
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        setVisibility(GONE);
        mSkip.setVisibility(GONE);
    }

    /**
     * On Fire TV the skip button also takes the focus, so it can be pressed with the remote.
     */
    public void showSkip() {
        mSkip.setVisibility(VISIBLE);
        if (App.getConfiguration().isFireTv) {
            mSkip.requestFocus();
        }
    }

    /**
     * Shows the seconds left in the ad, rounded up to whole seconds; for example 12.2 shows 13.
     */
    public void setCountDown(float secondsLeft) {
        int seconds = (int) Math.ceil(Math.max(0f, secondsLeft));
        mCountDown.setText(getResources().getString(R.string.ad_countdown, seconds));
        mCountDown.setVisibility(VISIBLE);
    }
}
