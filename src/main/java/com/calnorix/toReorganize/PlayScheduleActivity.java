/*
 * Schedule screen variant with an Up-enabled toolbar. Outside the app (mIsInApp false) it shows
 * the onboarding menu, and Up cancels the schedule.
 */
package com.calnorix.toReorganize;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.calnorix.R;
import com.calnorix.toReorganize.utils.ActionBarUtils;

public class PlayScheduleActivity extends ScheduleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.showActionBarNoLogoWithUp(this, ((Toolbar) findViewById(R.id.toolbar)), true);
    }

    /********************************************/
    /************ Activity *******/
    /********************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean returnedValue;
        // The onboarding menu is used only when mIsInApp is false; otherwise the superclass builds
        // the menu.
        if(!mIsInApp) {
            getMenuInflater().inflate(R.menu.onboarding, menu);
            returnedValue = true;
        }else{
            returnedValue = super.onCreateOptionsMenu(menu);
        }
        return returnedValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnedValue;
        if(item.getItemId()==android.R.id.home){
            // Up cancels the schedule instead of navigating up.
            onScheduleCancel();
            returnedValue = true;
        }else{
            returnedValue = super.onOptionsItemSelected(item);
        }
        return returnedValue;
    }
}
