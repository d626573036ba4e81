package com.calnorix.utils;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.getsentry.raven.Raven;
import com.getsentry.raven.RavenFactory;
import com.getsentry.raven.dsn.Dsn;
import com.getsentry.raven.event.Event;
import com.getsentry.raven.event.EventBuilder;
import com.getsentry.raven.event.interfaces.ExceptionInterface;
import com.google.gson.JsonObject;
import com.calnorix.App;
import com.calnorix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class to use the logging system.
 * Use the {@link #getLogger(Class)} and initialize the object with the class's name.
 */
public class Logger {

    /**
     * Checked with >, so counts 0 through 5 pass and each Logger tries at most six
     * reinitializations.
     */
    private static final long MAX_NUMBER_OF_RETRIES = 5;
    /**
     * Minimum gap between retries: 10 * 1000 ms = 10 seconds.
     */
    private static final long THRESHOLD = 10 * 1000;

    /**
     * Shared by all Logger instances. It stays null when creation fails, and events sent while it
     * is null are dropped.
     */
    private static Raven mRavenInstance;

    private String mClass;
    /**
     * Retry state is per instance, so each new Logger starts with a fresh retry budget and timer.
     */
    private long mLastRetry = 0;
    private long mNumberOfRetries = 0;

    static {
        // Runs once, on first use of Logger, and needs App.getContext() to be available by then.
        String dsn = getDSN();
        try {
            mRavenInstance = RavenFactory.ravenInstance(dsn);
        } catch (Exception e) {
            // A failed Raven setup is reported to Crashlytics instead of thrown, so class loading
            // still succeeds.
            Crashlytics.logException(e);
        }

        SentryInfo.appVersion = Utils.getVersionName();
        SentryInfo.device = Utils.getDeviceName();
        SentryInfo.osVersion = Build.VERSION.RELEASE;
        // user uuid is being updated at constructor.
    }

    private Logger(Class clazz) {
        mClass = clazz.getName();

        // the user may not be created yet
        if (CalnorixPreferences.getInstance().getCurrentUser() != null) {
            // SentryInfo is static, so the latest Logger created decides which user uuid all later
            // events carry.
            SentryInfo.userUuid = CalnorixPreferences.getInstance().getCurrentUser().getUuid();
        }
    }

    private static String getDSN() {
        Resources res = App.getContext().getResources();
        return res.getString(R.string.dsn_protocol) + "://" + res.getString(R.string.dsn_public_key) + ":"
                + res.getString(R.string.dsn_private_key) + "@" + res.getString(R.string.dsn_app) + "/"
                + res.getString(R.string.dsn_project_id);
    }

    public static Logger getLogger(Class clazz) {
        return new Logger(clazz);
    }

    public void exception(String tag, Throwable exception) {
        exception(tag, null, exception);
    }

    public void exception(String tag, String message, Throwable exception) {
        // The exception must not be null. Its message is the default event message.
        EventBuilder eventBuilder =
                new EventBuilder().withMessage(exception.getMessage()).withTag("TAG", tag).withLevel(Event.Level.ERROR)
                        .withSentryInterface(new ExceptionInterface(exception));
        // A caller message set here replaces the exception's message.
        if (message != null)
            eventBuilder.withMessage(message);
        if (Utils.getInstallerName() != null)
            eventBuilder.withTag("store", Utils.getInstallerName());

        addUserData(eventBuilder);
        if (mRavenInstance != null) {
            // Builder helpers run only on this exception path. sendEvent() sends without them.
            mRavenInstance.runBuilderHelpers(eventBuilder);
            mRavenInstance.sendEvent(eventBuilder.build());
        } else {
            // This event is lost. The retry only helps later events.
            retryInitRaven();
        }
    }

    /**
     * Same as other e(), but adds a list of pairs for tags.
     */
    public void e(List<Pair<String, String>> tags, String msg) {
        // Only the given tags are attached. No default TAG with the class name is added.
        sendEvent(tags, msg, Event.Level.ERROR, null);
    }

    /**
     * Send an error level message with extra data.
     *
     * @param tag   Used to identify the source of a log message.
     * @param msg   The message you would like logged.
     * @param extra Additional data attached to the event.
     */
    public void e(String tag, String msg, JsonObject extra) {
        List<Pair<String, String>> tags = new ArrayList<Pair<String, String>>();
        tags.add(new Pair<String, String>("TAG", tag));
        sendEvent(tags, msg, Event.Level.ERROR, extra);
    }

    /**
     * Send an error level message.
     *
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    public void e(String tag, String msg) {
        e(tag, msg, null);
    }

    /**
     * Send an error level message.
     *
     * @param msg The message you would like logged.
     */
    public void e(String msg) {
        e(mClass, msg, null);
    }

    /**
     * Send a warning level message with a list of tags and extra data.
     * This should be used for non-fatal errors
     *
     * @param tags  Tags attached to the event.
     * @param msg   The message you would like logged.
     * @param extra Additional data attached to the event.
     */
    public void w(List<Pair<String, String>> tags, String msg, JsonObject extra) {
        sendEvent(tags, msg, Event.Level.WARNING, extra);
    }

    /**
     * Send a warning level message with extra data.
     * This should be used for non-fatal errors
     *
     * @param tag   Used to identify the source of a log message.
     * @param msg   The message you would like logged.
     * @param extra Additional data attached to the event.
     */
    public void w(String tag, String msg, JsonObject extra) {
        List<Pair<String, String>> tags = new ArrayList<Pair<String, String>>();
        tags.add(new Pair<String, String>("TAG", tag));
        sendEvent(tags, msg, Event.Level.WARNING, extra);
    }

    /**
     * Send a warning level message.
     *
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    public void w(String tag, String msg) {
        w(tag, msg, null);
    }

    /**
     * Send a warning level message.
     *
     * @param msg The message you would like logged.
     */
    public void w(String msg) {
        w(mClass, msg, null);
    }

    /**
     * Send an info level message with extra data.
     *
     * @param tag   Used to identify the source of a log message.
     * @param msg   The message you would like logged.
     * @param extra Additional data attached to the event.
     */
    public void i(String tag, String msg, JsonObject extra) {
        List<Pair<String, String>> tags = new ArrayList<Pair<String, String>>();
        tags.add(new Pair<String, String>("TAG", tag));
        sendEvent(tags, msg, Event.Level.INFO, extra);
    }

    /**
     * Send an info level message.
     *
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    public void i(String tag, String msg) {
        i(tag, msg, null);
    }

    /**
     * Send an info level message.
     *
     * @param msg The message you would like logged.
     */
    public void i(String msg) {
        i(mClass, msg, null);
    }

    /**
     * Send a debug level message with extra data.
     *
     * @param tag   Used to identify the source of a log message.
     * @param msg   The message you would like logged.
     * @param extra Additional data attached to the event.
     */
    public void d(String tag, String msg, JsonObject extra) {
        List<Pair<String, String>> tags = new ArrayList<Pair<String, String>>();
        tags.add(new Pair<String, String>("TAG", tag));
        sendEvent(tags, msg, Event.Level.DEBUG, extra);
    }

    /**
     * Send a debug level message.
     *
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    public void d(String tag, String msg) {
        d(tag, msg, null);
    }

    /**
     * Does nothing.
     *
     * @param msg The message you would like logged.
     */
    public void d(String msg) {
    }

    /**
     * Write a verbose message to the Android log.
     *
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    public void v(String tag, String msg) {
        // Goes only to the Android log, never to Sentry.
        Log.v(tag, msg);
    }

    /**
     * Does nothing.
     *
     * @param msg The message you would like logged.
     */
    public void v(String msg) {
    }

    private void sendEvent(List<Pair<String, String>> tags, String message, Event.Level level, JsonObject extra) {

        EventBuilder eventBuilder = new EventBuilder();
        eventBuilder.withLevel(level);
        // The culprit is always the class this Logger was created for, whatever tag is passed.
        eventBuilder.withCulprit(mClass);
        addUserData(eventBuilder);

        // The tags list must not be null, but an empty list is allowed.
        for (Pair<String, String> tag : tags) {
            eventBuilder.withTag(tag.first, tag.second);
        }

        if (extra != null) {
            eventBuilder.withExtra("extra", extra);
        }

        if (Utils.getInstallerName() != null) {
            eventBuilder.withTag("store", Utils.getInstallerName());
        }

        eventBuilder.withMessage(message);
        if (mRavenInstance != null) {
            mRavenInstance.sendEvent(eventBuilder.build());
        } else {
            retryInitRaven();
        }
    }

    // Retries the Raven initialization a limited number of times,
    // at most once per threshold interval.
    private void retryInitRaven() {
        // Example: with the last retry at t=0 ms, calls before t=10001 ms return here. The first
        // call passes because mLastRetry starts at 0.
        if (mLastRetry + THRESHOLD >= System.currentTimeMillis())
            return;
        if (mNumberOfRetries > MAX_NUMBER_OF_RETRIES)
            return;

        mLastRetry = System.currentTimeMillis();
        mNumberOfRetries++;

        try {
            mRavenInstance = RavenFactory.ravenInstance(new Dsn(getDSN()), "com.getsentry.raven.DefaultRavenFactory");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void addUserData(EventBuilder eventBuilder) {
        // User and device go in as extras, version and OS as tags. Values may be null until they
        // are set.
        eventBuilder.withExtra("USER", SentryInfo.userUuid);
        eventBuilder.withTag("VERSION", SentryInfo.appVersion);
        eventBuilder.withExtra("DEVICE", SentryInfo.device);
        eventBuilder.withTag("OS", SentryInfo.osVersion);
    }

    /**
     * Filled once in the static block, except userUuid, which each constructor refreshes when a
     * user exists.
     */
    private static class SentryInfo {
        static String appVersion;
        static String device;
        static String osVersion;
        static String userUuid;
    }
}
