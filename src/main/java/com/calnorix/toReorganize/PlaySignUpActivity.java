/*
 * Sign-up form variant that adds gender and age spinners filled from array resources. The selected
 * age bracket is turned into a birth year, and the gender into a nullable Boolean, through the
 * getBirthYear and isMale overrides. Up cancels with RESULT_CANCELED.
 */
package com.calnorix.toReorganize;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.calnorix.R;
import com.calnorix.toReorganize.utils.ActionBarUtils;

import java.util.Calendar;

/**
 * Activity displaying the sign up form.
 */
public class PlaySignUpActivity extends SignUpActivity {

    /**
     * Positions in the gender spinner, whose entries come from R.array.sex.
     */
    public static final int POSITION_FEMALE = 0;
    public static final int POSITION_MALE = 1;

    private Spinner mGenderSpinner;
    private Spinner mAgeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.showActionBarNoLogoWithUp(this, ((Toolbar) findViewById(R.id.toolbar)), true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mGenderSpinner = (Spinner) findViewById(R.id.sign_up_gender);
        // Both spinners use settings_spinner_item for the closed view and the platform's simple
        // dropdown item for the list.
        ArrayAdapter<CharSequence> gender = ArrayAdapter.createFromResource(this, R.array.sex, R.layout.settings_spinner_item);
        gender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGenderSpinner.setAdapter(gender);
        mAgeSpinner = (Spinner) findViewById(R.id.sign_up_age);
        ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter.createFromResource(this, R.array.age_intervals, R.layout.settings_spinner_item);
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAgeSpinner.setAdapter(ageAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnedValue;
        if(item.getItemId()==android.R.id.home){
            // Up ends the form with RESULT_CANCELED and no result data.
            setResult(RESULT_CANCELED);
            finish();
            returnedValue = true;
        } else {
            returnedValue = super.onOptionsItemSelected(item);
        }
        return returnedValue;
    }

    @Override
    protected int getBirthYear() {
        int selectedAge = mAgeSpinner.getSelectedItemPosition();
        // With no selection the value stays Spinner.INVALID_POSITION and is returned as the birth
        // year. Otherwise, the position indexes mAgeValues, which must have an entry for every
        // entry in R.array.age_intervals.
        if (selectedAge != Spinner.INVALID_POSITION) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            // For an age value of 30, the birth year is the current year minus 30.
            selectedAge = currentYear - mAgeValues[selectedAge];
        }
        return selectedAge;
    }

    @Override
    protected Boolean isMale() {
        int selectedSex = mGenderSpinner.getSelectedItemPosition();

        // Any position other than the two known ones, including INVALID_POSITION, gives null.
        if (selectedSex == POSITION_FEMALE) {
            return false;
        } else if (selectedSex == POSITION_MALE) {
            return true;
        } else {
            return null;
        }
    }
}
