/*
 * Touch variant of the AM/PM toggle: tapping the unselected half selects it, redraws both halves
 * and notifies the container's click listener.
 */
package com.calnorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calnorix.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class AmPmButtonPlay extends AmPmButton implements View.OnClickListener {

    public AmPmButtonPlay(Context context) {
        super(context);
    }

    /**
     * Only this constructor, the one used for XML inflation, routes inner button clicks to
     * onClick.
     */
    public AmPmButtonPlay(Context context, AttributeSet attrs) throws IOException, XmlPullParserException {
        super(context, attrs);

        mAmButton.setOnClickListener(this);
        mPmButton.setOnClickListener(this);
    }

    public AmPmButtonPlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setState(boolean isAm, boolean enabled) {
        // Text colors come from the parent; only the backgrounds are set here.
        super.setState(isAm, enabled);

        if (isAm) {
            mAmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_on);
            mPmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_off);
        } else {
            mAmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_off);
            mPmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_on);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the already selected half does nothing. For example, with AM selected, a PM tap
        // calls setChecked(false) and then performClick.
        if (mIsAm && v == mPmButton) {
            setChecked(false);
            performClick();         // Notifies the click listener set on this view.
        } else if (!mIsAm && v == mAmButton) {
            setChecked(true);
            performClick();
        }
    }
}
