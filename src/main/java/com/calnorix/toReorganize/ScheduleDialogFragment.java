/*
 * Lets the user pick a daily time, stores it in the "schedule" preferences and registers a
 * repeating wake-up alarm that broadcasts to AlarmReceiver. Subclasses supply the time picker
 * through the abstract hour, minute, 24-hour and enable methods, and may swap the layout, which
 * must hold the submit button and the on/off switch. On creation the fragment restores the saved
 * time or falls back to 07:00. A submit saves the time, schedules the alarm, logs a stats event
 * and tells the host Listener, while skip clears the alarm and the preferences before notifying.
 * The showAsDialog argument decides whether it runs embedded or as an untitled dialog.
 */
package com.calnorix.toReorganize;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.calnorix.R;
import com.calnorix.network.Stats;
import com.calnorix.receivers.AlarmReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class ScheduleDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * One day in milliseconds, 60 × 60 × 24 × 1000 = 86,400,000, used as the alarm's repeat
     * interval.
     */
    public static final int  DAILY_INTERVAL = 60 * 60 * 24 * 1000; // [ms*60*60*24]

    protected SharedPreferences     mSharedPreferences;
    protected Button                mSubmit;
    protected Button                mSkip;
    protected CompoundButton        mOnOffToggle;

    protected Listener              mScheduleListener;
    protected FragmentListener      mFragmentListener;

    protected boolean               showAsDialog = false;
    /**
     * Keeps the picker and buttons in step with the switch. setEnabled calls setChecked with the
     * same state, and an unchanged checked state does not notify listeners, so the two do not
     * loop.
     */
    protected CompoundButton.OnCheckedChangeListener mToggleChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setEnabled(isChecked);
        }
    };


    protected static final String   SHOW_AS_DIALOG = "showAsDialog";
    private static final String TWO_DIGITS_FORMAT = "%02d";


    protected abstract Integer  getCurrentHour();
    protected abstract Integer  getCurrentMinute();
    protected abstract void     setCurrentHour(int hour);
    protected abstract void     setCurrentMinute(int minute);
    protected abstract void     enablePicker(boolean enabled);
    protected abstract void     setIs24HourView(boolean value);


    private static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences("schedule", Context.MODE_PRIVATE);
    }

    /**
     * Cancels the alarm by rebuilding the same broadcast PendingIntent, which AlarmManager matches
     * by request code and intent target. It then wipes the stored time synchronously, so a later
     * initData falls back to the default time.
     */
    public static void clearSchedule(Context context){
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getSchedulePendingIntent(context));
        final SharedPreferences    pref = getPreferences(context);
        pref.edit().clear().commit();
    }

    /**
     * Scheduling and cancelling both build their PendingIntent here so the two always match.
     * FLAG_UPDATE_CURRENT reuses an existing PendingIntent instead of creating a second one.
     */
    private static PendingIntent getSchedulePendingIntent(Context context){
        Intent scheduledIntent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 16, scheduledIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    public interface Listener {
        void onScheduleSubmit();
        void onScheduleCancel();
    }
    /**
     * The host activity becomes a listener only if it implements the interface. Otherwise the
     * field stays null and the matching callbacks are skipped.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Listener) {
            mScheduleListener = (Listener) activity;
        }
        if (activity instanceof FragmentListener) {
            mFragmentListener = (FragmentListener) activity;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the fragment stays embedded rather than being shown as a dialog.
        final Bundle args = getArguments();
        if (args!= null){
            showAsDialog = args.getBoolean(SHOW_AS_DIALOG, false);
        }
        setShowsDialog(showAsDialog);
        if (showAsDialog){
            setStyle(STYLE_NO_TITLE, 0);
        }
        // Needed so that onOptionsItemSelected receives the skip menu item.
        setHasOptionsMenu(true);
    }


    protected View getLayoutView(LayoutInflater inflater, ViewGroup container){
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before initData, because initData pushes values into them and
        // calls setEnabled.
        final View view = getLayoutView(inflater, container);

        initViews(view);
        initData();

        // Embedded use gets a transparent background; in dialog mode the dialog keeps its own
        // background.
        if(!showAsDialog){
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.wup_transparent));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mFragmentListener!= null){
            mFragmentListener.onDestroyed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean isConsumed;
        // The skip menu item acts like the skip button: it clears any schedule and notifies the
        // host.
        if (item.getItemId() == R.id.menu_onboarding_skip){
            skip();
            isConsumed = true;
        }else {
            isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    /**
     * Nothing is logged when the switch is off. Hour and minute are zero-padded with a fixed US
     * locale, so 7 and 5 become "07:05" whatever the device language.
     */
    private void sendEvent(){
        if ( mOnOffToggle.isChecked() ){
            String hour = String.format(Locale.US, TWO_DIGITS_FORMAT, getCurrentHour());
            String minutes = String.format(Locale.US, TWO_DIGITS_FORMAT, getCurrentMinute());
            String time = hour + ":" + minutes;
            Stats.trackEventNewscastScheduler(time);
        }
    }

    protected void initViews(View view){
        mSubmit = (Button)view.findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        mSkip = (Button)view.findViewById(R.id.skip);
        // The skip button is optional in the layout, so every use of mSkip checks it for null.
        if (mSkip != null ){
            mSkip.setOnClickListener(this);
        }
        mOnOffToggle = (CompoundButton)view.findViewById(R.id.on_off_switch);
        mOnOffToggle.setOnCheckedChangeListener(mToggleChangeListener);
    }

    /**
     * Exactly one of submit and skip is visible. Switching on shows submit and hides skip, and
     * switching off does the reverse.
     */
    public void setEnabled(boolean value){
        enablePicker(value);
        mOnOffToggle.setChecked(value);
        if (value){
            mSubmit.setVisibility(View.VISIBLE);
            if (mSkip != null) {
                mSkip.setVisibility(View.GONE);
            }
        }else{
            mSubmit.setVisibility(View.GONE);
            if (mSkip != null) {
                mSkip.setVisibility(View.VISIBLE);
            }
        }

    }

    protected void initData(){

        // Follows the device's 12-hour or 24-hour setting.
        setIs24HourView(DateFormat.is24HourFormat(getActivity()));

        mSharedPreferences= getPreferences();

        // An empty string fails to parse, so a missing preference yields null and takes the 07:00
        // default below.
        final String timeAlreadySet = mSharedPreferences.getString("time", "");
        final Date date = Scheduler.toDate(timeAlreadySet);

        if (date != null) {
            final Calendar c = Calendar.getInstance();
            c.setTime(date);
            setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            setCurrentMinute(c.get(Calendar.MINUTE));
        }else{
            setCurrentHour(7);
            setCurrentMinute(0);
        }
        // The fragment always starts switched on, so submit is shown and gets focus first.
        setEnabled(true);

        mSubmit.requestFocus();
    }

    private SharedPreferences getPreferences(){
        return getPreferences(getActivity());
    }


    /**
     * Turns a picked hour and minute into the next future occurrence and stores it as "dd/MM/yy
     * HH:mm" text. Parsing and formatting share one static formatter, so a stored string reads
     * back with the same pattern.
     */
    private static class Scheduler {
        private static final java.text.DateFormat formatter = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US);

        private Calendar mAlarmCalendar;

        public Scheduler(int hours, int minutes){
            set(hours, minutes);
        }

        /**
         * Returns null instead of throwing when the text does not match the pattern.
         */
        public static Date toDate(String dateString){
            Date date = null;
            try {
                date = formatter.parse(dateString);
            }catch (ParseException e){}
            return date;
        }

        /**
         * Returns -1 when the text cannot be parsed.
         */
        public static long toMilliseconds(String dateString){
            final Date date = toDate(dateString);
            if (date != null) {
                return date.getTime();
            }else{
                return -1;
            }
        }

        /**
         * Builds today's date at the given time with seconds set to zero, and moves it to tomorrow
         * if that moment has already passed. Example: at 08:30, set(7, 0) gives tomorrow at 07:00,
         * while set(9, 0) stays today at 09:00.
         */
        public void set(int hours, int minutes){
            mAlarmCalendar = Calendar.getInstance();
            mAlarmCalendar.setTimeInMillis(System.currentTimeMillis());
            mAlarmCalendar.set(Calendar.HOUR_OF_DAY, hours);
            mAlarmCalendar.set(Calendar.MINUTE, minutes);
            mAlarmCalendar.set(Calendar.SECOND, 0);

            if (mAlarmCalendar.getTimeInMillis() < System.currentTimeMillis()){
                mAlarmCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        @Override
        public String toString(){
            return formatter.format(mAlarmCalendar.getTimeInMillis());
        }
    }

    /**
     * Reads back the string just saved rather than the picker, so the alarm starts at the stored
     * minute. The pattern has no seconds, so the parsed time falls on the whole minute and then
     * repeats every 24 hours as a wake-up alarm.
     */
    private void addSchedule(){

        final String scheduledDateString = mSharedPreferences.getString("time", null);
        if (scheduledDateString!= null) {
            final long scheduleMillis = Scheduler.toMilliseconds(scheduledDateString);
            final AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, scheduleMillis, DAILY_INTERVAL, getSchedulePendingIntent(getActivity()));
        }
    }

    @Override
    public void onClick(View v) {

        // The time is saved and scheduled before the host is told, because the host's
        // onScheduleSubmit can finish the activity.
        if (v == mSubmit){
            saveSchedule();
            sendEvent();
            if (mScheduleListener != null){
                mScheduleListener.onScheduleSubmit();
            }
        } else if ( v == mSkip ){
            skip();
        }
    }

    /**
     * Skipping still reports through onScheduleSubmit, so the host moves on just as it does after
     * a submit, only with no schedule stored.
     */
    private void skip(){
        clearSchedule(getActivity());
        if (mScheduleListener != null){
            mScheduleListener.onScheduleSubmit();
        }
    }

    /**
     * The alarm is set only when the commit succeeds, so a failed write leaves no alarm tied to an
     * unsaved time.
     */
    private void saveSchedule(){
        final Scheduler scheduler = new Scheduler(getCurrentHour(), getCurrentMinute());
        final boolean result = mSharedPreferences.edit()
                .putString("time", scheduler.toString())
                .commit();
        if (result){
            addSchedule();
        }
    }


}
