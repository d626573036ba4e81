/*
 * Time picker dialog built on ScheduleDialogFragment. It binds a TimePicker and recolours the
 * dividers of its hour, minute and AM/PM wheels. It also bridges the base class's hour and minute
 * accessors to whichever TimePicker methods each API level offers. initViews must run before any
 * accessor, since they all use mTimePicker.
 */
package com.calnorix.fragments;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.calnorix.R;
import com.calnorix.toReorganize.ScheduleDialogFragment;
import com.calnorix.utils.Logger;

import java.lang.reflect.Field;

public class PlayScheduleDialogFragment extends ScheduleDialogFragment {
    private TimePicker mTimePicker;
    private final static Logger log = Logger.getLogger(PlayScheduleDialogFragment.class);

    /**
     * The arguments carry showAsDialog for the base class to read; the returned fragment is a new
     * instance, not this one.
     */
    public ScheduleDialogFragment newInstance(boolean showAsDialog) {
        PlayScheduleDialogFragment fs = new PlayScheduleDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("showAsDialog", showAsDialog);
        fs.setArguments(args);
        return fs;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
        applyStyLing(mTimePicker);
    }

    private void applyStyLing(TimePicker timePicker) {
        Resources system = Resources.getSystem();
        // These look up the platform's internal ids for the picker's wheels. A wheel that is not
        // found comes back null below and is skipped.
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
        int amPmNumberPickerId = system.getIdentifier("amPm", "id", "android");

        NumberPicker hourNumberPicker = (NumberPicker) timePicker.findViewById(hourNumberPickerId);
        NumberPicker minuteNumberPicker = (NumberPicker) timePicker.findViewById(minuteNumberPickerId);
        NumberPicker amPmNumberPicker = (NumberPicker) timePicker.findViewById(amPmNumberPickerId);
        if (hourNumberPicker != null) {
            setNumberPickerDividerColour(hourNumberPicker);
        }
        if (minuteNumberPicker != null) {
            setNumberPickerDividerColour(minuteNumberPicker);
        }
        if (amPmNumberPicker != null) {
            setNumberPickerDividerColour(amPmNumberPicker);
        }
    }

    // Replaces the picker's private selection divider drawable via reflection
    private void setNumberPickerDividerColour(NumberPicker number_picker) {
        final int count = number_picker.getChildCount();
        for (int i = 0; i < count; i++) {
            try {
                // mSelectionDivider is a private NumberPicker field, so it must be made
                // accessible. If the picker's class lacks it, the NoSuchFieldException is logged
                // and the picker keeps its default divider.
                Field dividerField = number_picker.getClass().getDeclaredField("mSelectionDivider");
                dividerField.setAccessible(true);
                // A new green ColorDrawable replaces the divider, and invalidate redraws the wheel
                // with it.
                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.wup_green));
                dividerField.set(number_picker, colorDrawable);
                number_picker.invalidate();
            } catch (NoSuchFieldException e) {
                log.w("setNumberPickerTxtClr", "NoSuchFieldException");
            } catch (IllegalAccessException e) {
                log.w("setNumberPickerTxtClr", "IllegalAccessException");
            } catch (IllegalArgumentException e) {
                log.w("setNumberPickerTxtClr", "IllegalArgumentException");
            }
        }
    }

    @Override
    protected Integer getCurrentHour() {
        // getHour exists from API 23, the level after LOLLIPOP_MR1; older levels use the
        // deprecated getCurrentHour.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? mTimePicker.getHour() : mTimePicker.getCurrentHour();
    }

    @Override
    protected Integer getCurrentMinute() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? mTimePicker.getMinute() : mTimePicker.getCurrentMinute();
    }

    @Override
    protected void enablePicker(boolean enable) {
        mTimePicker.setEnabled(enable);
    }

    @Override
    protected void setCurrentMinute(int minute) {
        // On API 23 and above, both setMinute and setCurrentMinute run; below it, only
        // setCurrentMinute runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            mTimePicker.setMinute(minute);
        mTimePicker.setCurrentMinute(minute);
    }

    @Override
    protected void setCurrentHour(int hour) {
        // Same split as setCurrentMinute: setHour is added only from API 23, and setCurrentHour
        // always runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            mTimePicker.setHour(hour);
        mTimePicker.setCurrentHour(hour);
    }

    @Override
    protected void setIs24HourView(boolean is24HourView) {
        mTimePicker.setIs24HourView(is24HourView);
    }
}
