/*
 * Compound AM/PM toggle that inflates two inner buttons into a FrameLayout and treats AM as the
 * checked state. setChecked and setEnabled both funnel into setState, which picks each half's text
 * color from one ColorStateList. The selected half gets the checked color and the other half the
 * unchecked one, each combined with the enabled state.
 */
package com.calnorix.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.calnorix.R;

public class AmPmButton extends FrameLayout implements Checkable {

    public final static int AM = 0;
    public final static int PM = 1;

    /**
     * True means AM is selected; isChecked, getValue and setEnabled all read it.
     */
    protected boolean mIsAm;
    protected ColorStateList mTextColorStateList;
    protected Button mAmButton;
    protected Button mPmButton;

    public AmPmButton(Context context) {
        super(context);
        init();
    }

    public AmPmButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmPmButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so the inner buttons and the color list exist before
     * setEnabled or setChecked can use them.
     */
    protected void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.am_pm_button, this, true);
        mAmButton = (Button) findViewById(R.id.am);
        mPmButton = (Button) findViewById(R.id.pm);
        mTextColorStateList = ContextCompat.getColorStateList(getContext(), R.color.am_pm_text);

        setClickable(true);
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        mAmButton.setEnabled(value);
        mPmButton.setEnabled(value);

        setState(mIsAm, value);
    }

    public void setState(boolean isAm, boolean enabled) {
        // A negative attribute id in a state set means the state is absent, so -state_enabled
        // selects the disabled color.
        int stateEnabled = enabled ?
                android.R.attr.state_enabled :
                -android.R.attr.state_enabled;

        int defaultColor = mTextColorStateList.getDefaultColor();

        if (isAm) {
            mAmButton.setTextColor(mTextColorStateList.getColorForState(
                    new int[]{android.R.attr.state_checked, stateEnabled}, defaultColor));
            mPmButton.setTextColor(mTextColorStateList.getColorForState(
                    new int[]{-android.R.attr.state_checked, stateEnabled}, defaultColor));
        } else {
            mAmButton.setTextColor(mTextColorStateList.getColorForState(
                    new int[]{-android.R.attr.state_checked, stateEnabled}, defaultColor));
            mPmButton.setTextColor(mTextColorStateList.getColorForState(
                    new int[]{android.R.attr.state_checked, stateEnabled}, defaultColor));
        }
    }

    /**
     * Maps the checked flag to the constants: AM (0) when checked, PM (1) otherwise.
     */
    public int getValue() {
        return mIsAm ? AM : PM;
    }

    @Override
    public boolean isChecked() {
        return mIsAm;
    }

    @Override
    public void setChecked(boolean selected) {
        mIsAm = selected;
        setState(selected, isEnabled());
    }

    @Override
    public void toggle() {
        // Flips only the flag; colors stay as they were until the next setState, setChecked or
        // setEnabled call.
        mIsAm = !mIsAm;
    }
}
