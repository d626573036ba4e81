/*
 * Adapts sign-up to a TV remote by using toggle buttons for gender and age range. The two gender
 * toggles behave as an optional either/or pair. The age toggles allow at most one selection, and
 * each toggle's id doubles as its index into the age values. getBirthYear and isMale read these
 * selections back for the base activity.
 */
package com.calnorix.toReorganize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.calnorix.R;

import java.util.Calendar;

public class FireTvSignUpActivity extends SignUpActivity {

    private ToggleButton mFemaleToggle;
    private ToggleButton mMaleToggle;

    private ToggleButton mCurrentlySelectedAgeToggle;

    /**
     * Acts like a radio group that may also be empty: unchecking the current toggle clears the
     * selection, and checking another one unchecks the previous toggle.
     */
    private View.OnClickListener mAgeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ToggleButton currentlySelectedButton = (ToggleButton) v;
            if (!currentlySelectedButton.isChecked()) {
                mCurrentlySelectedAgeToggle = null;
            } else {
                if (mCurrentlySelectedAgeToggle != null) {
                    mCurrentlySelectedAgeToggle.setChecked(false);
                }
                mCurrentlySelectedAgeToggle = currentlySelectedButton;
            }
        }
    };

    /**
     * Clicking one gender unchecks the other; both may end up unchecked.
     */
    private View.OnClickListener mGenderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ToggleButton currentlySelectedButton = (ToggleButton) v;
            if (currentlySelectedButton == mFemaleToggle) {
                if (mMaleToggle.isChecked()) {
                    mMaleToggle.setChecked(false);
                }
            } else {
                if (mFemaleToggle.isChecked()) {
                    mFemaleToggle.setChecked(false);
                }
            }
        }
    };


    @Override
    protected void initViews() {
        super.initViews();
        final String[] ageIntervals = getResources().getStringArray(R.array.age_intervals);
        mMaleToggle = (ToggleButton) findViewById(R.id.male);
        mMaleToggle.setOnClickListener(mGenderClickListener);
        mFemaleToggle = (ToggleButton) findViewById(R.id.female);
        mFemaleToggle.setOnClickListener(mGenderClickListener);

        ViewGroup ageGroups = (ViewGroup) findViewById(R.id.age_select);

        // Only ToggleButton children are counted, so k indexes age_intervals and becomes the
        // toggle's id. The array needs at least as many entries as there are toggles. The id is
        // later used as an index into mAgeValues.
        int n = ageGroups.getChildCount();
        int k = 0;
        for (int i = 0; i < n; i++) {
            View v = ageGroups.getChildAt(i);
            if (v instanceof ToggleButton) {
                ToggleButton tb = (ToggleButton) v;
                tb.setText(ageIntervals[k]);
                tb.setTextOn(ageIntervals[k]);
                tb.setTextOff(ageIntervals[k]);
                tb.setOnClickListener(mAgeClickListener);
                tb.setId(k);
                k++;
            }
        }
    }

    /**
     * Returns -1 when no age is chosen. Otherwise the result is the current year minus mAgeValues
     * at the toggle's id; for example, an age value of 30 gives current year − 30.
     */
    @Override
    public int getBirthYear() {
        int birthYear;
        if (mCurrentlySelectedAgeToggle == null) {
            birthYear = -1;
        } else {
            int index = mCurrentlySelectedAgeToggle.getId();
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            int age = mAgeValues[index];
            birthYear = currentYear - age;
        }
        return birthYear;
    }

    /**
     * Three-state result: true, false, or null when neither gender is checked.
     */
    @Override
    public Boolean isMale() {
        Boolean isMale;
        if (mMaleToggle.isChecked()) {
            isMale = true;
        } else if (mFemaleToggle.isChecked()) {
            isMale = false;
        } else {
            isMale = null;
        }
        return isMale;
    }
}
