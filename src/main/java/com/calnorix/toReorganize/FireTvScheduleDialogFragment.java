/*
 * Lets a remote-control user set a schedule time with the D-pad by driving a TimePickerFireTv.
 * Focus callbacks from the picker record whether the hour/minute fields or the AM/PM button has
 * focus, and which view that is. Enter or a click then either moves focus from AM/PM to the submit
 * button, or toggles an edit mode on the focused hour or minute layout. Edit mode shows that
 * field's arrows and hands focus to its number view. Whether the submit or the skip button is
 * shown depends on the enabled state and on showAsDialog.
 */
package com.calnorix.toReorganize;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.calnorix.R;
import com.calnorix.views.AmPmButtonFireTv;
import com.calnorix.views.ColoredButton;
import com.calnorix.views.widgets.custom.TimePickerFireTv;

public class FireTvScheduleDialogFragment extends ScheduleDialogFragment implements AmPmButtonFireTv.OnButtonsFocusListener,
        TimePickerFireTv.OnButtonsFocusListener {

    /**
     * Written only by the two focus callbacks and read by onEnterPressed to decide what Enter
     * does.
     */
    private boolean mFocusOnHourMinute = false;
    private boolean mFocusOnAmPm = false;

    /**
     * The last hour/minute or AM/PM view that gained focus; it is not cleared on focus loss, so it
     * can point to a view that no longer has focus.
     */
    private View mFocusedView;
    /**
     * Only toggleEditMode turns these on, and only when both are off, so at most one field is in
     * edit mode at a time.
     */
    private boolean mHourEditMode = false;
    private boolean mMinuteEditMode = false;
    protected TimePickerFireTv mTimePicker;

    /**
     * After flipping AM/PM, onEnterPressed sees that AM/PM has focus and moves focus on to the
     * submit button.
     */
    public View.OnClickListener amPmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mTimePicker.toggleAmPmControl();
            onEnterPressed();
        }
    };

    private View.OnClickListener mNumberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            toggleEditMode(v);
        }
    };

    /**
     * Builds a separate fragment whose arguments carry the showAsDialog flag; the fragment this is
     * called on is left unchanged.
     */
    public FireTvScheduleDialogFragment newInstance(boolean showAsDialog) {
        FireTvScheduleDialogFragment fs = new FireTvScheduleDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("showAsDialog", showAsDialog);
        fs.setArguments(args);
        return fs;
    }

    @Override
    protected View getLayoutView(LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.fragment_schedule_firetv, container, false);
    }

    /**
     * This fragment registers as the focus listener for both the hour/minute fields and the AM/PM
     * button, which feeds the flags read by onEnterPressed. The on/off switch takes the initial
     * focus.
     */
    @Override
    protected void initViews(View view) {
        mSubmit = (Button) view.findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        mTimePicker = (TimePickerFireTv) view.findViewById(R.id.time_picker);
        mTimePicker.setOnButtonsFocusListener(this);
        mTimePicker.setAmPmButtonFocusChangeListener(this);
        mTimePicker.setAmPmButtonClickListener(amPmClickListener);
        mTimePicker.setNumberClickListener(mNumberClickListener);

        mSkip = (Button) view.findViewById(R.id.skip);
        if (mSkip != null) {
            mSkip.setOnClickListener(this);
        }
        mOnOffToggle = (CompoundButton) view.findViewById(R.id.on_off_switch);
        mOnOffToggle.setOnCheckedChangeListener(mToggleChangeListener);
        mOnOffToggle.requestFocus();

        if (showAsDialog) {
            mOnOffToggle.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.switch_bg_light, null));

            // In dialog mode, explicit focus links make up from submit go to the hour layout and
            // down from PM go to submit.
            mSubmit.setNextFocusUpId(mTimePicker.getHourLayout().getId());
            view.findViewById(R.id.submit).setNextFocusUpId(mTimePicker.getHourLayout().getId());
            view.findViewById(R.id.pm).setNextFocusDownId(mSubmit.getId());
            mTimePicker.setLightBackground(true);
        }
    }

    /**
     * There are three outcomes: enabled shows submit in red; disabled full-screen shows skip;
     * disabled as a dialog keeps submit but shows it in gray.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        mTimePicker.setEnabled(isEnabled);
        mOnOffToggle.setChecked(isEnabled);

        if (isEnabled) {
            showSubmit(R.color.wup_red);
        } else if (!showAsDialog) {
            showSkip();
        } else {
            showSubmit(R.color.wup_gray_104);
        }
    }

    @Override
    protected Integer getCurrentHour() {
        return mTimePicker.getCurrentHour();
    }

    @Override
    protected Integer getCurrentMinute() {
        return mTimePicker.getCurrentMinute();
    }

    @Override
    protected void enablePicker(boolean isEnabled) {
        mTimePicker.setEnabled(isEnabled);
    }

    @Override
    protected void setCurrentMinute(int minute) {
        mTimePicker.setCurrentMinute(minute);
    }

    @Override
    protected void setCurrentHour(int hour) {
        mTimePicker.setCurrentHour(hour);
    }

    @Override
    protected void setIs24HourView(boolean hourFormat) {
        mTimePicker.setIs24HourView(hourFormat);
    }

    /**
     * The cast requires the submit view in the layout to be a ColoredButton. When a skip button
     * exists, the switch's down-focus link is cleared because skip is hidden.
     */
    private void showSubmit(int color) {
        mSubmit.setVisibility(View.VISIBLE);
        ((ColoredButton) mSubmit).setButtonColor(ContextCompat.getColor(getContext(), color));
        if (mSkip != null) {
            mOnOffToggle.setNextFocusDownId(View.NO_ID);
            mSkip.setVisibility(View.GONE);
        }
    }

    /**
     * Points D-pad down from the switch at skip, since submit is gone.
     */
    private void showSkip() {
        mSubmit.setVisibility(View.GONE);
        if (mSkip != null) {
            mSkip.setVisibility(View.VISIBLE);
            mOnOffToggle.setNextFocusDownId(R.id.skip);
        }
    }

    /**
     * Returns true only when AM/PM had focus and focus was moved to submit. With focus on
     * hour/minute it toggles edit mode but still returns false, so the caller lets the key
     * continue.
     */
    public boolean onEnterPressed() {
        boolean intercept = false;
        if (mFocusOnAmPm) {
            mSubmit.requestFocus();
            intercept = true;
        } else if (mFocusOnHourMinute) {
            toggleEditMode(mFocusedView);
        }
        return intercept;
    }

    @Override
    public void onAmPmFocusChanged(View v, boolean focus) {
        mFocusOnAmPm = focus;
        if (focus) {
            mFocusedView = v;
        }
    }

    @Override
    public void onHourMinuteFocusChanged(View v, boolean focus) {
        mFocusOnHourMinute = focus;
        if (focus) {
            mFocusedView = v;
        }
    }

    /**
     * Any open edit mode is closed first, whatever view was passed. Only when neither is open does
     * the given view, which must be a LinearLayout, enter edit mode.
     */
    private void toggleEditMode(View view) {
        if (mMinuteEditMode) {
            switchEditMode(mTimePicker.getMinuteLayout(), false);
        } else if (mHourEditMode) {
            switchEditMode(mTimePicker.getHourLayout(), false);
        } else {
            switchEditMode((LinearLayout) view, true);
        }
    }

    /**
     * Layouts other than l_hour and l_minute are ignored, with no flag or view change. When
     * closing, focus moves back to the layout before the number view becomes unfocusable, so focus
     * is not left on a view that can no longer hold it.
     */
    private void switchEditMode(LinearLayout layout, final boolean enable) {
        View arrowUp;
        View arrowDown;
        View view;
        switch (layout.getId()) {
            case R.id.l_hour:
                arrowUp = mTimePicker.findViewById(R.id.hour_up_arrow);
                arrowDown = mTimePicker.findViewById(R.id.hour_down_arrow);
                view = mTimePicker.findViewById(R.id.hour);
                mHourEditMode = enable;
                break;
            case R.id.l_minute:
                arrowUp = mTimePicker.findViewById(R.id.minute_up_arrow);
                arrowDown = mTimePicker.findViewById(R.id.minute_down_arrow);
                view = mTimePicker.findViewById(R.id.minute);
                mMinuteEditMode = enable;
                break;

            default:
                return;
        }
        arrowUp.setVisibility(enable ? View.VISIBLE : View.GONE);
        arrowDown.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // Only D-pad right is consumed; it clicks the number view, and every other key passes
            // on.
            view.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consume = false;
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        v.performClick();
                        consume = true;
                    }
                    return consume;
                }
            });
            view.requestFocus();
        } else {
            layout.requestFocus();
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
        }
    }
}
