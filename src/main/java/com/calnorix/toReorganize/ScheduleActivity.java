/*
 * Hosts the schedule screen and decides where to go after the user submits or cancels it. The
 * "inApp" intent extra chooses the path: when it is set, a submit ends this activity at once with
 * RESULT_OK. Otherwise a submit opens SigningActivity, and this activity finishes with RESULT_OK
 * only after that screen also returns RESULT_OK. A cancel always ends with RESULT_CANCELED, and
 * getClazz picks the Fire TV or Play subclass to launch.
 */
package com.calnorix.toReorganize;

import android.content.Intent;
import android.os.Bundle;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.activities.CalnorixAppActivity;
import com.calnorix.toReorganize.utils.Constants;

public abstract class ScheduleActivity extends CalnorixAppActivity implements ScheduleDialogFragment.Listener{

    protected boolean mIsInApp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(App.getConfiguration().defaultOrientation);

        mIsInApp = getIntent().getBooleanExtra("inApp", false);
        setContentView(R.layout.activity_schedule);
    }

    private void moveToNextStep(){
        Intent intent = new Intent(this, SigningActivity.class);
        intent.putExtra("hasPrevious", true);
        // The request code must match the check in onActivityResult.
        startActivityForResult(intent, Constants.Requests.SIGNING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled signing step, leaves this activity open on the
        // schedule screen.
        if (requestCode == Constants.Requests.SIGNING && resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onScheduleSubmit() {
        if (mIsInApp){

            setResult(RESULT_OK);
            finish();

        } else {

            moveToNextStep();
        }
    }

    @Override
    public void onScheduleCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public static Class<?> getClazz(){
        return (App.getConfiguration().isFireTv ? FireTvScheduleActivity.class : PlayScheduleActivity.class);
    }
}
