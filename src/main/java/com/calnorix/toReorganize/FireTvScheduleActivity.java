/*
 * Gives the schedule fragment first chance at the centre, E, Enter and numpad Enter keys on Fire
 * TV. When the fragment is missing or does not handle the key, the normal key handling runs.
 */
package com.calnorix.toReorganize;

import android.view.KeyEvent;

import com.calnorix.R;

public class FireTvScheduleActivity extends ScheduleActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FireTvScheduleDialogFragment scheduleFragment =
                (FireTvScheduleDialogFragment) getSupportFragmentManager().
                        findFragmentById(R.id.schedule_fragment);
        boolean consumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_E:
            case KeyEvent.KEYCODE_ENTER :
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                if(scheduleFragment != null && scheduleFragment.onEnterPressed()){
                    consumed = true;
                    break;
                }
                // not handled by the fragment: falls through to the default handling
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }
}
