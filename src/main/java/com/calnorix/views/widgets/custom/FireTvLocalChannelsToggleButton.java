/*
 * Frame that inflates a colored button and a selected-count label into itself. Click listeners are
 * forwarded to the inner button, and the count label is shown only when the count is positive.
 */
package com.calnorix.views.widgets.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnorix.R;
import com.calnorix.views.ColoredButton;

public class FireTvLocalChannelsToggleButton extends FrameLayout {

    private ColoredButton mButton;

    private TextView mCountText;

    public FireTvLocalChannelsToggleButton(Context context) {
        super(context);
        initViews(context);
    }

    public FireTvLocalChannelsToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FireTvLocalChannelsToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated layout to this frame, so the findViewById calls below
        // search inside it.
        inflater.inflate(R.layout.local_channels_toggle_button, this, true);

        mButton = (ColoredButton) findViewById(R.id.count_button);
        mCountText = (TextView) findViewById(R.id.count_keeper_selected);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes on the inner button only; the frame itself keeps no listener, so
        // clicks are handled only through the button.
        mButton.setOnClickListener(l);
    }

    public void setSelectedCount(Integer count) {
        // Auto-unboxing makes a null count throw. A zero or negative count hides the label with
        // GONE, which also frees its space.
        if (count > 0) {
            mCountText.setVisibility(VISIBLE);
            mCountText.setText(count.toString());
        } else {
            mCountText.setVisibility(GONE);
        }
    }

    public ColoredButton getButton() {
        return mButton;
    }

    public void setChecked(boolean checked) {
        //do nothing
    }

    public void setTitle(String title) {
        //do nothing
    }

    public void setTitle(int resId) {
        //do nothing
    }
}
