/*
 * Navigation row with a label and a playing indicator. setPlaying shows the indicator, activates
 * the label and switches it to a medium font. Clicks go to an inner layout when the
 * configuration's isFireTv flag is set, and to the row otherwise. The child views are found in
 * onFinishInflate, so the setters need inflation to have finished.
 */
package com.calnorix.views.widgets.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.utils.Typefaces;
import com.calnorix.views.widgets.custom.AutoResizeTextView;

public class PlayableModelItemTextView extends RelativeLayout {

    private AutoResizeTextView labelView;

    private ImageView icPlaying;

    private LinearLayout linearLayout;

    public PlayableModelItemTextView(Context context) {
        super(context);
    }

    public PlayableModelItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayableModelItemTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        if (App.getConfiguration().isFireTv) {
            // With the flag set, the listener goes to the inner layout and the row itself gets
            // none.
            linearLayout.setOnClickListener(listener);
        } else {
            super.setOnClickListener(listener);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        labelView = (AutoResizeTextView) findViewById(R.id.label);
        icPlaying = (ImageView) findViewById(R.id.navigation_item_ic_playing);
        linearLayout = (LinearLayout) findViewById(R.id.navigation_item_layout);
    }

    public void setPlaying(boolean playing) {
        // INVISIBLE rather than GONE keeps the indicator's space in the layout when the row is not
        // playing.
        icPlaying.setVisibility(playing ? VISIBLE : INVISIBLE);
        labelView.setActivated(playing);

        Typeface typeface;
        if (playing) {
            // Both font family names come from string resources and are resolved to typefaces
            // through Typefaces.get.
            typeface = Typefaces.get(getResources().getString(R.string.font_fontFamily_medium));
        } else {
           typeface = Typefaces.get(getResources().getString(R.string.font_fontFamily_regular));
        }
        labelView.setTypeface(typeface);
    }

}
