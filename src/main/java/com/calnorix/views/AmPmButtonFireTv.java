/*
 * Fire TV variant of the AM/PM toggle that swaps each half's background drawable with the
 * selection and reports focus moves on the two wrapping layouts. init adds focus listeners to the
 * layouts. setState sets backgrounds from the light or dark drawable set, alongside the same text
 * colors as the parent. setOnClickListener spreads one listener over the layouts, the inner
 * buttons and the container. Focus changes reach the caller only through OnButtonsFocusListener.
 */
package com.calnorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calnorix.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Custom view am and pm buttons especial for fireTv handling focus.
 */
public class AmPmButtonFireTv extends AmPmButton implements View.OnFocusChangeListener {

    public interface OnButtonsFocusListener {
        void onAmPmFocusChanged(View view, boolean hasFocus);
    }

    /**
     * Optional; while it is null, focus changes are ignored.
     */
    private OnButtonsFocusListener mOnButtonsFocusListener;

    /**
     * Assigned in init, which runs from the superclass constructor before this class's field
     * initializers. These fields must therefore stay without initializers, or the assignment would
     * be overwritten.
     */
    private View mLayoutAm;
    private View mLayoutPm;
    /**
     * Chooses the drawable set; a change takes effect only at the next setState call.
     */
    private boolean mLightBackground = false;

    public AmPmButtonFireTv(Context context) {
        super(context);
    }

    public AmPmButtonFireTv(Context context, AttributeSet attrs) throws IOException, XmlPullParserException {
        super(context, attrs);
    }

    public AmPmButtonFireTv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLightBackground() {
        return mLightBackground;
    }

    public void setLightBackground(boolean lightBackground) {
        this.mLightBackground = lightBackground;
    }

    @Override
    public void init() {
        super.init();
        mLayoutAm = findViewById(R.id.l_am);
        mLayoutAm.setOnFocusChangeListener(this);
        mLayoutPm = findViewById(R.id.l_pm);
        mLayoutPm.setOnFocusChangeListener(this);
    }

    public void setOnButtonsFocusListener(OnButtonsFocusListener onButtonsFocusListener) {
        this.mOnButtonsFocusListener = onButtonsFocusListener;
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        mAmButton.setEnabled(value);
        mPmButton.setEnabled(value);

        setState(mIsAm, value);
    }

    @Override
    public void setState(boolean isAm, boolean enabled) {
        int stateEnabled = enabled ?
                android.R.attr.state_enabled :
                -android.R.attr.state_enabled;

        int defaultColor = mTextColorStateList.getDefaultColor();

        // The selected half gets a checked_on drawable and the other half a checked_off one. For
        // example, with AM selected on a light background, AM uses am_pm_bg_checked_on_lightbg and
        // PM uses am_pm_bg_checked_off_lightbg.
        if (isAm) {
            if (isLightBackground()) {
                mAmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_on_lightbg);
                mPmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_off_lightbg);
            } else {
                mAmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_on);
                mPmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_off);
            }
            mAmButton.setTextColor(mTextColorStateList.getColorForState(
                    new int[]{android.R.attr.state_checked, stateEnabled}, defaultColor));
            mPmButton.setTextColor(mTextColorStateList.getColorForState(
                    new int[]{-android.R.attr.state_checked, stateEnabled}, defaultColor));
        } else {
            if (isLightBackground()) {
                mAmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_off_lightbg);
                mPmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_on_lightbg);
            } else {
                mAmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_off);
                mPmButton.setBackgroundResource(R.drawable.am_pm_bg_checked_on);
            }
            mAmButton.setTextColor(mTextColorStateList.getColorForState(
                    new int[]{-android.R.attr.state_checked, stateEnabled}, defaultColor));
            mPmButton.setTextColor(mTextColorStateList.getColorForState(
                    new int[]{android.R.attr.state_checked, stateEnabled}, defaultColor));
        }
    }

    /**
     * The same listener goes on the layouts and the inner buttons too, so a click on any of them
     * reaches it, not only a click on the container.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mLayoutAm.setOnClickListener(l);
        mLayoutPm.setOnClickListener(l);
        mAmButton.setOnClickListener(l);
        mPmButton.setOnClickListener(l);
        super.setOnClickListener(l);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus events from any other view are dropped, as are all events while no listener is
        // set.
        if ((v == mLayoutAm || v == mLayoutPm) && mOnButtonsFocusListener != null) {
            mOnButtonsFocusListener.onAmPmFocusChanged(v, hasFocus);
        }
    }
}
