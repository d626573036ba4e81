/*
 * Handset variant of a video list item that adds a divider line, a channel name label and an age
 * label to the base item view. The three child views are looked up once in onFinishInflate, so the
 * setters work only after inflation has finished. Showing the base item's controls also switches
 * the line to its selected background, which keeps the highlight in step with control visibility.
 */
package com.calnorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnorix.R;

public class VideoItemViewHandset extends VideoItemView {

    private View mLine;

    private TextView mChannelName;

    private TextView mAge;

    public VideoItemViewHandset(Context context) {
        super(context);
    }

    public VideoItemViewHandset(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoItemViewHandset(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLine = findViewById(R.id.panel_newscast_right_line);

        mChannelName = (TextView) findViewById(R.id.video_item_channel);
        mAge = (TextView) findViewById(R.id.video_item_age);
    }

    public void setTitleOpacity(float opacity) {
        mTitle.setAlpha(opacity);
    }

    public void setLineSelected(boolean selected) {
        // The line is marked activated on every call, whether selected or not; only its background
        // drawable differs between the two states.
        mLine.setActivated(true);
        if (selected) {
            mLine.setBackgroundResource(R.drawable.panel_newscast_item_line_selected);
        } else {
            mLine.setBackgroundResource(R.drawable.panel_newscast_item_line);
        }
    }

    @Override
    public void setControlsVisibility(boolean visible) {
        super.setControlsVisibility(visible);
        setLineSelected(visible);
    }

    public void setAge(String text) {
        mAge.setText(text);
    }

    public void setChannelName(String name) {
        mChannelName.setText(name);
    }
}
