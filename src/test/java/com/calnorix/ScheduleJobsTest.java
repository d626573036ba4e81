/*
 * Robolectric tests that drive the app through AppDriver in a German locale, where onboarding
 * opens on the schedule screen, and check the daily reminder that screen sets up. Each test starts
 * the app from a launch intent and picks a time, either on the picker or with remote key presses.
 * It then reads back the shadow alarm manager, the "schedule" shared preferences and the shadow
 * notification manager. signInLater must run right after the schedule is saved, because it expects
 * the signing screen to be the next activity the driver follows. fireAlarm needs an alarm to be
 * scheduled already.
 */
package com.calnorix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calnorix.activities.MainActivity;
import com.calnorix.receivers.AlarmReceiver;
import com.calnorix.toReorganize.FireTvScheduleActivity;
import com.calnorix.toReorganize.LandingActivity;
import com.calnorix.toReorganize.PlayScheduleActivity;
import com.calnorix.toReorganize.SigningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8 the daily newscast schedule and J9 its alarm: the reminder and the launch it leads to. Outside
 * the US the onboarding starts with the schedule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class ScheduleJobsTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000. It is the expected repeat
     * interval of the alarm and the upper bound on how far ahead the alarm's first trigger may
     * lie.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * A fresh driver for each test instance; start, follow, settle and background all act on the
     * activity stack it keeps.
     */
    private final AppDriver driver = new AppDriver();

    // ---- J8 ----

    @Test
    @Config(qualifiers = "de-rDE-" + OnboardingJobsTest.FIRE_TV, application = FireTvApp.class)
    public void fireTvScheduleSetWithTheRemoteSetsADailyAlarm() {
        // The Fire TV qualifiers and application make the launch open the TV schedule screen,
        // which shows its default time split into separate hour and minute views.
        Activity schedule = driver.start(AppDriver.launchIntent(null));
        assertTrue(schedule instanceof FireTvScheduleActivity);
        assertEquals("07:00", text(schedule, R.id.hour) + ":" + text(schedule, R.id.minute));
        // The app asks for the focus on save before its view is in the window; a device then gives it.
        schedule.findViewById(R.id.submit).requestFocus();
        // Up to the minutes, left to the hours, centre to edit them, up twice, centre, down to save.
        remote(schedule, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        // Two presses of up while the hours are being edited take the default 07 to 09.
        assertEquals("09", text(schedule, R.id.hour));
        // Down moves the focus to save and centre presses it; saving leads on to the signing
        // screen.
        remote(schedule, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);

        assertTrue(driver.follow() instanceof SigningActivity);
        assertDailyAlarmAt(9, 0);
    }

    @Test
    public void scheduleFromTheMenuShowsTheSavedTimeAndSkipClearsIt() {
        Activity schedule = driver.start(AppDriver.launchIntent(null));
        assertTrue(schedule instanceof PlayScheduleActivity);
        // Picks 06:30 on the picker; submit then schedules the alarm and stores the time before
        // onboarding goes on to signing.
        setTime(schedule, 6, 30);
        schedule.findViewById(R.id.submit).performClick();
        assertDailyAlarmAt(6, 30);
        MainActivity main = signInLater();

        // The menu's schedule row reopens the same screen, and the picker there must come back set
        // to the saved 06:30.
        menuRow(main, R.string.menu_schedule).performClick();
        schedule = driver.follow();
        assertTrue(schedule instanceof PlayScheduleActivity);
        TimePicker picker = (TimePicker) schedule.findViewById(R.id.time_picker);
        assertEquals(6, picker.getHour());
        assertEquals(30, picker.getMinute());
        // Turning the switch off hides save and leaves skip. In this state, skip cancels the
        // alarm, empties the preferences and returns to the main activity.
        schedule.findViewById(R.id.on_off_switch).performClick();
        assertEquals(View.GONE, schedule.findViewById(R.id.submit).getVisibility());
        schedule.findViewById(R.id.skip).performClick();

        // assertSame shows the existing main activity comes back rather than a new one.
        assertSame(main, driver.follow());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(schedulePreferences().getAll().isEmpty());
    }

    // ---- J9 ----

    @Test
    public void reminderShowsOnlyWhileTheAppIsInTheBackgroundAndOpensIt() {
        Activity schedule = driver.start(AppDriver.launchIntent(null));
        // Saving without touching the picker schedules the default time; the test only needs some
        // alarm to fire.
        schedule.findViewById(R.id.submit).performClick();
        signInLater();

        // In the foreground the alarm is ignored.
        fireAlarm();
        assertTrue(notifications().getAllNotifications().isEmpty());
        // Once the app is in the background, the same alarm posts the reminder, which is looked up
        // by its notification id.
        driver.background();
        fireAlarm();
        Notification reminder = notifications().getNotification(2748);
        assertNotNull(reminder);
        assertEquals("Your newscast is ready", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to watch the latest videos", reminder.extras.getString(Notification.EXTRA_TEXT));
        // With auto-cancel set, tapping the reminder removes it.
        assertTrue((reminder.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Tapped, it launches the app, which offers this anonymous user to sign in, as on any launch.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        // The tap goes to the landing activity, so a tapped reminder takes the normal launch path.
        assertEquals(LandingActivity.class.getName(), tap.getComponent().getClassName());
        Activity signing = driver.start(tap);
        assertTrue(signing instanceof SigningActivity);

        // An older reminder tapped while the app is open does nothing.
        assertSame(signing, driver.start(tap));
    }

    // ---- helpers ----

    private MainActivity signInLater() {
        // Expects the signing screen as the next activity and leaves it through the skip menu
        // item, so the user stays anonymous. Returns the main activity that follows.
        Activity signing = driver.follow();
        assertTrue(signing instanceof SigningActivity);
        shadowOf(signing).clickMenuItem(R.id.menu_onboarding_skip);
        Activity main = driver.follow();
        assertTrue(main instanceof MainActivity);
        return (MainActivity) main;
    }

    private static void setTime(Activity schedule, int hour, int minute) {
        TimePicker picker = (TimePicker) schedule.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    /** One alarm to the reminder, every day from the next time hour:minute comes. */
    private static void assertDailyAlarmAt(int hour, int minute) {
        // Exactly one alarm must exist, so saving a time again has to replace the alarm rather
        // than add a second one.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(DAY, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The first trigger must fall between one minute before now and one day after. For
        // example, at 08:00 a 09:00 schedule triggers today and a 06:30 one tomorrow.
        long now = System.currentTimeMillis();
        assertTrue(alarm.triggerAtTime > now - 60000 && alarm.triggerAtTime <= now + DAY);
        // Hour and minute are read in the default time zone.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, time.get(Calendar.MINUTE));
        // The "time" preference holds text whose part after the first space is the time,
        // zero-padded. For 6 and 30 that part must be "06:30".
        String saved = schedulePreferences().getString("time", null);
        assertEquals(String.format("%02d:%02d", hour, minute), saved.substring(saved.indexOf(' ') + 1));
    }

    private void fireAlarm() {
        // Fires the first scheduled alarm, so at least one must exist; settle lets the receiver
        // and any UI it starts finish.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        driver.settle();
    }

    /** Presses keys on the remote: the window has the focus and moves it as a device does. */
    private void remote(Activity activity, int... keyCodes) {
        // The window gets the focus first so that keys move focus between views as on a device.
        // Each key is sent as a down then an up event, and the driver settles before the next key.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.windowFocusChanged(true);
        for (int keyCode : keyCodes) {
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            driver.settle();
        }
    }

    /** The row of the menu's first page with this text. */
    private static View menuRow(Activity main, int textId) {
        // Takes the last child of the navigation tree as the page and the last child of that page
        // as its list. Each row is built fresh from the adapter and matched on the text of its
        // label view. Rows without a label are skipped, and finding no match fails the test.
        String text = main.getString(textId);
        ViewGroup tree = (ViewGroup) main.findViewById(R.id.navigation_tree);
        ViewGroup page = (ViewGroup) tree.getChildAt(tree.getChildCount() - 1);
        ListView list = (ListView) page.getChildAt(page.getChildCount() - 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = (TextView) row.findViewById(R.id.label);
            if (label != null && text.equals(label.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The preferences file the schedule is kept in; a skip or a logout leaves it empty.
     */
    private static SharedPreferences schedulePreferences() {
        return AppDriver.app().getSharedPreferences("schedule", Context.MODE_PRIVATE);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
