/*
 * Robolectric tests of sharing, the settings panel, account sign-in and sign-up, email change,
 * logout and a revoked token, each running the app through a fresh AppDriver against the backend.
 * Users are created straight on the backend with newUser and api. startSignedIn then saves the
 * user's token and launches the app into the main screen. Views are reached with openSettings,
 * clickMenuItem, click and clickItem, each of which settles the driver so the app's response is in
 * place before the next assertion. Results are checked through started intents, alert dialogs,
 * CalnorixPreferences, backend replies and the usage events read from Realm.
 */
package com.calnorix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorix.fragments.ShareDialogFragment;
import com.calnorix.models.TrackerEvent;
import com.calnorix.models.VideoListModel;
import com.calnorix.receivers.AlarmReceiver;
import com.calnorix.toReorganize.FireTvContentSelectorActivity;
import com.calnorix.toReorganize.PlayContentSelectorActivity;
import com.calnorix.utils.CalnorixPreferences;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static com.calnorix.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J25-J29: share, the settings panel, account, email and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * The password of every registered user newUser makes, and the correct one the sign-in and
     * sign-up tests type.
     */
    private static final String PASSWORD = "secret1";
    /**
     * Qualifiers for a large landscape screen; tests under it use the tablet layouts, such as the
     * share button in the player controls.
     */
    private static final String TABLET = "sw600dp-w960dp-h600dp-land";
    /**
     * Qualifiers for a landscape television screen, used together with FireTvApp for the TV
     * variant.
     */
    private static final String FIRE_TV = "w960dp-h540dp-land-television";

    /** The share list is kept for the process; AppDriver starts each test as a new process. */
    @Before
    public void dropShareTargets() throws ReflectiveOperationException {
        // Both fields are static, so field.set takes a null receiver. Clearing them makes the
        // share dialog build its lists again from the targets each test adds.
        for (String name : new String[] {"mAllIntentReceivers", "mFilteredIntentReceivers"}) {
            Field field = ShareDialogFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void sharesTheCurrentVideoToAnotherApp() {
        AppDriver driver = new AppDriver();
        // Records the package the app was installed from; the mail share later expects the text
        // for that store.
        AppDriver.app().getPackageManager().setInstallerPackageName(AppDriver.app().getPackageName(), "com.android.vending");
        addShareTargets();
        Activity main = startSignedIn(driver, newUser(true));
        String video = VideoListModel.getInstance().getCurrent().getUuid();
        // Events already stored are counted so that the new one is found at index shares.
        int shares = events("EventVideoShare").size();

        click(driver, main.findViewById(R.id.video_data_btn_share));
        // The latest dialog is the share dialog; its grid lists the targets, and clickItem picks
        // the one labelled Chat.
        clickItem(driver, (AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.grid), "Chat");

        // The chosen app is started for a result with a send intent whose text links to the
        // current video.
        Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName("com.example.chat", "com.example.chat.ShareActivity"), sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/video/" + video));
        List<JsonObject> after = events("EventVideoShare");
        assertEquals(shares + 1, after.size());
        JsonObject event = after.get(shares);
        assertEquals(video, event.get("video").getAsString());
        assertEquals("Chat", event.get("serviceName").getAsString());

        // Mail apps get a subject and the link of the store the app came from.
        click(driver, main.findViewById(R.id.video_data_btn_share));
        clickItem(driver, (AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.grid), "Mail");
        sent = shadowOf(main).getNextStartedActivityForResult().intent;
        String channel = VideoListModel.getInstance().getCurrent().getChannel().getName();
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).contains(channel));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.share_msg_format_email_play_store)));
        // The second share is stored right after the first, with the service recorded as email.
        assertEquals("email", events("EventVideoShare").get(shares + 1).get("service").getAsString());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletShareListShowsEightAppsThenAllAndSendsTheThumbnailToImageApps() {
        AppDriver driver = new AppDriver();
        addShareTargets();
        Activity main = startSignedIn(driver, newUser(true));

        click(driver, main.findViewById(R.id.player_controls_share));
        Dialog dialog = ShadowDialog.getLatestDialog();
        AbsListView grid = (AbsListView) dialog.findViewById(R.id.grid);
        // Of the twelve targets added, the grid shows eight until see more is clicked, and eleven
        // after.
        assertEquals(8, grid.getAdapter().getCount());
        click(driver, dialog.findViewById(R.id.see_more));
        assertEquals(11, grid.getAdapter().getCount());
        clickItem(driver, grid, "Gallery");

        Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.example.gallery", sent.getComponent().getPackageName());
        // An image app gets the thumbnail as a JPEG stream, not text.
        assertEquals("image/jpg", sent.getType());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/tmp.jpg"));
    }

    @Test
    public void settingsSendFeedbackByMailAndRateTheAppInTheStore() {
        AppDriver driver = new AppDriver();
        AppDriver.app().getPackageManager().setInstallerPackageName(AppDriver.app().getPackageName(), "com.android.vending");
        // A store activity answering view intents for the market scheme, which gives rate a place
        // to go.
        addActivity(new ComponentName("com.android.vending", "com.android.vending.Details"), "Store", Intent.ACTION_VIEW, "market", null);
        JsonObject user = newUser(true);
        Activity main = startSignedIn(driver, user);
        View settings = openSettings(driver, main);
        int panels = events("EventInterface").size();

        click(driver, settings.findViewById(R.id.menu_settings_feedback_btn));
        // Feedback starts a chooser whose EXTRA_INTENT holds the mail intent. Its mailto part is
        // the feedback address and its body contains the user's uuid.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(main.getString(R.string.feedback_email), mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(user.get("uuid").getAsString()));
        // Each feedback click stores one EventInterface event with panel set to feedback.
        assertEquals(panels + 1, events("EventInterface").size());
        assertEquals("feedback", events("EventInterface").get(panels).get("panel").getAsString());

        click(driver, settings.findViewById(R.id.menu_settings_rate_btn));
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(main.getString(R.string.rate_uri_play), rate.getDataString());
    }

    @Test
    @Config(qualifiers = FIRE_TV, application = FireTvApp.class)
    public void fireTvFeedbackIsAnInfoDialogAndRateIsHiddenWithoutAStore() {
        AppDriver driver = new AppDriver();
        Activity main = startSignedIn(driver, newUser(true));
        View settings = openSettings(driver, main);
        // No store activity is added in this test, and the rate button is not shown.
        assertFalse(settings.findViewById(R.id.menu_settings_rate_btn).isShown());
        int panels = events("EventInterface").size();

        click(driver, settings.findViewById(R.id.menu_settings_feedback_btn));
        // On TV, feedback starts no activity and shows an alert with the feedback description
        // instead, yet still logs the event.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.menu_feedback_description),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(panels + 1, events("EventInterface").size());
        assertEquals("feedback", events("EventInterface").get(panels).get("panel").getAsString());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void anonymousUserSignsInFromTheAccountPanel() {
        AppDriver driver = new AppDriver();
        // A registered account whose email is typed later. The anonymous user watches one video
        // first so that the history change on sign-in can be seen.
        JsonObject account = newUser(true);
        String email = account.get("email").getAsString();
        JsonObject anonymous = newUser(false);
        watch(anonymous);
        Activity main = startSignedIn(driver, anonymous);
        assertEquals(1, VideoListModel.getInstance().getHistory().size());
        View settings = openSettings(driver, main);
        click(driver, settings.findViewById(R.id.menu_settings_acount_btn));
        assertTrue(settings.findViewById(R.id.annonymous).isShown());
        click(driver, settings.findViewById(R.id.panel_account_sign_in));
        View panel = settings.findViewById(R.id.panel_sign_in);

        // A bad email is refused on the field; wrong credentials are reported.
        submit(driver, panel, "not-an-email", PASSWORD);
        // The email check runs before any request: the field shows an error and no alert opens.
        assertEquals(main.getString(R.string.validation_err_msg_email), field(panel, R.id.email).getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The upper-cased email with a wrong password reaches the backend and is refused with an
        // alert, which assertAlert also dismisses.
        submit(driver, panel, email.toUpperCase(), "wrong");
        assertAlert(main.getString(R.string.session_bad_credentials));

        // The same upper-cased email with the right password signs in, so the email match ignores
        // case.
        submit(driver, panel, email.toUpperCase(), PASSWORD);
        assertTrue(settings.findViewById(R.id.logged_in).isShown());
        assertEquals(email, ((TextView) settings.findViewById(R.id.panel_account_email).findViewById(R.id.email)).getText().toString());
        CalnorixPreferences prefs = CalnorixPreferences.getInstance();
        // After sign-in, the stored user and the token both belong to the account, and a device id
        // is set.
        assertEquals(account.get("uuid").getAsString(), prefs.getCurrentUser().getUuid());
        assertEquals(account.get("uuid").getAsString(), api("GET", "users/me", null, prefs.getAuthorizationToken()).get("uuid").getAsString());
        assertNotNull(prefs.getDeviceId());
        // The anonymous user's history is not the account's.
        assertTrue(VideoListModel.getInstance().getHistory().isEmpty());
    }

    @Test
    public void anonymousUserSignsUpFromTheAccountPanel() {
        AppDriver driver = new AppDriver();
        // The email of another registered user, which sign-up must refuse as taken.
        String taken = newUser(true).get("email").getAsString();
        JsonObject user = newUser(false);
        Activity main = startSignedIn(driver, user);
        View settings = openSettings(driver, main);
        View panel = openSignUp(driver, settings);
        // Gender and age are not picked: the spinners show nothing.
        assertEquals(View.INVISIBLE, ((ViewGroup) panel.findViewById(R.id.sex_spinner)).getChildAt(0).getVisibility());

        submit(driver, panel, taken, PASSWORD);
        assertAlert(main.getString(R.string.session_email_taken));
        String email = "new-" + UUID.randomUUID() + "@example.com";
        // A three-letter password is refused on the field.
        submit(driver, panel, email, "abc");
        assertNotNull(field(panel, R.id.password).getError());
        // The zip code goes out with the next submit.
        field(panel, R.id.zip_code).append("94107-1234");
        submit(driver, panel, email, PASSWORD);

        assertTrue(settings.findViewById(R.id.logged_in).isShown());
        assertEquals(email, CalnorixPreferences.getInstance().getCurrentUser().getEmail());
        // Read with the anonymous user's token, the profile now has the new email and is
        // registered. Sign-up therefore upgrades the anonymous account in place.
        JsonObject me = api("GET", "users/me", null, user.get("token").getAsString());
        assertEquals(email, me.get("email").getAsString());
        assertEquals("94107-1234", me.get("zipcode").getAsString());
        // Gender and age that were not picked are left out of the profile.
        assertFalse(me.has("gender"));
        assertFalse(me.has("birthyear"));
        assertTrue(me.get("registered").getAsBoolean());
    }

    @Test
    public void signUpFromTheAccountPanelSendsThePickedGenderAndAge() {
        AppDriver driver = new AppDriver();
        JsonObject user = newUser(false);
        View panel = openSignUp(driver, openSettings(driver, startSignedIn(driver, user)));
        ((android.widget.Spinner) panel.findViewById(R.id.sex_spinner)).setSelection(1);
        ((android.widget.Spinner) panel.findViewById(R.id.age_spinner)).setSelection(2);
        // Gender index 1 is sent as m; age index 2 is mapped through R.array.age_values.
        submit(driver, panel, "new-" + UUID.randomUUID() + "@example.com", PASSWORD);

        JsonObject me = api("GET", "users/me", null, user.get("token").getAsString());
        assertEquals("m", me.get("gender").getAsString());
        assertFalse(me.has("zipcode"));
        // The birth year is the current year minus the picked age; for example, an age value of 30
        // in year Y gives Y − 30.
        int age = AppDriver.app().getResources().getIntArray(R.array.age_values)[2];
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - age, me.get("birthyear").getAsInt());
    }

    @Test
    public void signUpFromTheAccountPanelOnATurkishDeviceKeepsTheEmailAsTyped() {
        AppDriver driver = new AppDriver();
        JsonObject user = newUser(false);
        View panel = openSignUp(driver, openSettings(driver, startSignedIn(driver, user)));
        String name = "new-" + UUID.randomUUID();
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            submit(driver, panel, "IRIS-" + name + "@EXAMPLE.COM", PASSWORD);
        } finally {
            Locale.setDefault(locale);
        }
        JsonObject me = api("GET", "users/me", null, user.get("token").getAsString());
        assertEquals("iris-" + name + "@example.com", me.get("email").getAsString());
    }

    @Test
    @Config(qualifiers = FIRE_TV, application = FireTvApp.class)
    public void anonymousUserLinksFacebookFromTheAccountPanel() {
        AppDriver driver = new AppDriver();
        JsonObject user = newUser(false);
        Activity main = startSignedIn(driver, user);
        View settings = openSettings(driver, main);
        click(driver, settings.findViewById(R.id.menu_settings_acount_btn));

        // Without Facebook on the device the login fails.
        click(driver, settings.findViewById(R.id.panel_account_sign_in_fb));
        assertAlert(main.getString(R.string.session_facebook_error));

        // With a current access token set, linking goes through. The backend keeps the same
        // anonymous uuid, now registered, and the panel returns to settings.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-" + UUID.randomUUID()));
        click(driver, settings.findViewById(R.id.panel_account_sign_in_fb));
        String token = CalnorixPreferences.getInstance().getAuthorizationToken();
        JsonObject me = api("GET", "users/me", null, token);
        assertEquals(user.get("uuid").getAsString(), me.get("uuid").getAsString());
        assertTrue(me.get("registered").getAsBoolean());
        assertTrue(settings.findViewById(R.id.panel_settings).isShown());
    }

    @Test
    public void editEmailRefusesABadOneReportsATakenOneAndSavesANewOne() {
        AppDriver driver = new AppDriver();
        String taken = newUser(true).get("email").getAsString();
        JsonObject user = newUser(true);
        Activity main = startSignedIn(driver, user);
        View settings = openSettings(driver, main);
        click(driver, settings.findViewById(R.id.menu_settings_acount_btn));
        click(driver, settings.findViewById(R.id.panel_account_email));
        View panel = settings.findViewById(R.id.panel_edit_email);
        EditText field = field(panel, R.id.email);
        // The edit field starts out holding the current email.
        assertEquals(user.get("email").getAsString(), field.getText().toString());

        // An incomplete address is refused on the field, and no alert opens.
        field.setText("bad@");
        click(driver, panel.findViewById(R.id.panel_settings_confirm));
        assertEquals(main.getString(R.string.validation_err_msg_email), field.getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        field.setText(taken);
        click(driver, panel.findViewById(R.id.panel_settings_confirm));
        assertAlert(main.getString(R.string.session_email_taken));
        // A refused change leaves the stored user's email as it was.
        assertEquals(user.get("email").getAsString(), CalnorixPreferences.getInstance().getCurrentUser().getEmail());

        String email = "renamed-" + UUID.randomUUID() + "@example.com";
        // Typed in upper case, the new email is saved in lower case both locally and on the
        // backend.
        field.setText(email.toUpperCase());
        click(driver, panel.findViewById(R.id.panel_settings_confirm));
        assertTrue(panel.findViewById(R.id.email_saved).isShown());
        assertEquals(email, CalnorixPreferences.getInstance().getCurrentUser().getEmail());
        assertEquals(email, api("GET", "users/me", null, user.get("token").getAsString()).get("email").getAsString());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void logoutLeavesNoUserScheduleOrHistory() {
        AppDriver driver = new AppDriver();
        JsonObject user = newUser(true);
        // One video watched and a daily reminder, both set earlier.
        watch(user);
        Activity main = startSignedIn(driver, user);
        Context app = AppDriver.app();
        // The schedule text (a date part, a space, then HH:mm) and a repeating alarm to
        // AlarmReceiver are set directly, so logout has both to clear.
        app.getSharedPreferences("schedule", Context.MODE_PRIVATE).edit().putString("time", "01/01/30 07:00").commit();
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, 0, 86400000,
                PendingIntent.getBroadcast(app, 16, new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        assertEquals(1, VideoListModel.getInstance().getHistory().size());
        CalnorixPreferences prefs = CalnorixPreferences.getInstance();
        // The device id is kept so the backend device can be checked after logout.
        String device = prefs.getDeviceId();

        View settings = openSettings(driver, main);
        click(driver, settings.findViewById(R.id.menu_settings_acount_btn));
        click(driver, settings.findViewById(R.id.logout));

        // Logout opens the phone content selector and finishes main. It also clears the user,
        // token, device id, schedule, alarm and history.
        assertTrue(driver.follow() instanceof PlayContentSelectorActivity);
        assertTrue(main.isFinishing());
        assertNull(prefs.getCurrentUser());
        assertNull(prefs.getAuthorizationToken());
        assertNull(prefs.getDeviceId());
        assertTrue(app.getSharedPreferences("schedule", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertTrue(VideoListModel.getInstance().getHistory().isEmpty());
        assertTrue(prefs.getVideoListHistory().isEmpty());
        // The device no longer receives messages.
        assertEquals("", api("PATCH", "devices/" + device, "{}", user.get("token").getAsString()).get("token").getAsString());
    }

    @Test
    @Config(qualifiers = FIRE_TV, application = FireTvApp.class)
    public void aRevokedTokenLogsOutAfterTheErrorAlert() {
        AppDriver driver = new AppDriver();
        JsonObject user = newUser(true);
        String token = user.get("token").getAsString();
        Activity main = startSignedIn(driver, user);
        // Revokes the user's own token on the backend, so the app's next request made with it
        // fails.
        api("DELETE", "users/" + user.get("uuid").getAsString() + "/tokens/" + token, null, token);

        // The user switches to a channel and back to the newscast, which the server refuses.
        clickMenuItem(driver, main, "World News Network");
        clickMenuItem(driver, main, main.getString(R.string.newscast));
        // Gives the request and its error handling a second of looper time to run.
        driver.idleFor(1000);
        assertAlert(main.getString(R.string.session_server_error));

        // After assertAlert presses OK, the app logs out to the TV content selector.
        assertTrue(driver.follow() instanceof FireTvContentSelectorActivity);
        assertTrue(main.isFinishing());
        assertNull(CalnorixPreferences.getInstance().getCurrentUser());
        assertNull(CalnorixPreferences.getInstance().getAuthorizationToken());
        assertTrue(VideoListModel.getInstance().getHistory().isEmpty());
    }

    // ---- helpers ----

    /** Share targets of other apps on the device. */
    private static void addShareTargets() {
        // Twelve targets: four named ones and eight numbered ones, enough to fill the tablet grid
        // past its first eight.
        addShareTarget("com.example.chat", "Chat", "text/plain");
        addShareTarget("com.example.gallery", "Gallery", "image/*");
        addShareTarget("com.example.mail", "Mail", "text/plain");
        addShareTarget("com.skype.raider", "Skype", "text/plain");
        for (int i = 1; i <= 8; i++) {
            addShareTarget("com.example.app" + i, "App " + i, "text/plain");
        }
    }

    private static void addShareTarget(String pkg, String label, String type) {
        ComponentName component = new ComponentName(pkg, pkg + ".ShareActivity");
        addActivity(component, label, Intent.ACTION_SEND, null, type);
    }

    /** Opens the left drawer and its settings panel. */
    private static View openSettings(AppDriver driver, Activity main) {
        // Reaches the settings item through the drawer; the settings fragment must then show its
        // main panel.
        clickMenuItem(driver, main, main.getString(R.string.menu_settings));
        View settings = main.findViewById(R.id.settings_fragment);
        assertTrue(settings.findViewById(R.id.panel_settings).isShown());
        return settings;
    }

    /** Opens the left drawer and clicks the item of its navigation tree showing this label. */
    private static void clickMenuItem(AppDriver driver, Activity main, String label) {
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(Gravity.LEFT, false);
        // The drawer opens without animation, and settle lets it lay out before its list is
        // searched.
        driver.settle();
        ListView tree = find(main.findViewById(R.id.navigation_tree), ListView.class);
        // A list view only holds views for rows on screen, so the loop moves the selection four
        // rows at a time until a view with the label exists or the rows run out. If none is found,
        // click fails on null.
        for (int i = 0; withText(tree, label) == null && i < tree.getCount(); i += 4) {
            tree.setSelection(i);
            driver.settle();
        }
        click(driver, withText(tree, label));
    }

    /** Fills in a sign-in or sign-up panel and confirms. */
    private static void submit(AppDriver driver, View panel, String email, String password) {
        // The sign-in, sign-up and edit panels share these field and confirm ids.
        field(panel, R.id.email).setText(email);
        field(panel, R.id.password).setText(password);
        click(driver, panel.findViewById(R.id.panel_settings_confirm));
    }

    /** Opens Account > Sign up in the settings panel. */
    private static View openSignUp(AppDriver driver, View settings) {
        click(driver, settings.findViewById(R.id.menu_settings_acount_btn));
        click(driver, settings.findViewById(R.id.panel_account_sign_up));
        return settings.findViewById(R.id.panel_sign_up);
    }

    private static EditText field(View panel, int id) {
        return (EditText) panel.findViewById(id);
    }

    private static void assertAlert(String message) {
        // Fails if no alert is showing or its message differs. Pressing the positive button
        // dismisses the alert, which the revoked-token logout waits for.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(message, shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** An activity of another app on the device, answering the action for the scheme or type. */
    private static void addActivity(ComponentName component, String label, String action, String scheme, String type) {
        PackageManager pm = AppDriver.app().getPackageManager();
        // Registers the component if it is absent and sets the label that the share grid and
        // clickItem match on.
        shadowOf(pm).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents only resolve to filters with the default category, so it is always
        // added.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // A malformed MIME type becomes an unchecked exception, so callers need no try.
                throw new IllegalArgumentException(e);
            }
        }
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    static <T> T find(View v, Class<T> c) {
        // Depth-first and pre-order: v itself is checked before its children, the first match is
        // returned, and null means none was found.
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A user on the backend: registered with an email and password, or anonymous. */
    private static JsonObject newUser(boolean registered) {
        // A random email keeps each registered user unique; the backend's reply carries the uuid,
        // token and email the tests read.
        String body = registered
                ? "{\"authType\":\"email\",\"email\":\"" + UUID.randomUUID() + "@example.com\",\"password\":\"" + PASSWORD + "\",\"country\":\"US\",\"language\":\"en\"}"
                : "{\"authType\":\"anonymous\",\"country\":\"US\",\"language\":\"en\"}";
        return api("POST", "users", body, null);
    }

    /** The user watched a video an hour ago (one the newscast does not hold). */
    private static void watch(JsonObject user) {
        // The date, an hour ago truncated to whole seconds, is written as an ISO-8601 instant.
        api("PUT", "users/" + user.get("uuid").getAsString() + "/videos/8cdb305fdd2e4609ae36aab0",
                "{\"read\":30,\"rating\":0,\"date\":\"" + Instant.now().minusSeconds(3600).truncatedTo(ChronoUnit.SECONDS) + "\"}",
                user.get("token").getAsString());
    }

    /** Launches the app with the user's saved token and follows it to the main screen. */
    private static Activity startSignedIn(AppDriver driver, JsonObject user) {
        // The saved token makes the launch resume this user; the local channel tip is marked as
        // shown before launch.
        CalnorixPreferences.getInstance().saveAuthorizationToken(user.get("token").getAsString());
        CalnorixPreferences.getInstance().saveLocalChannelTipShown(true);
        Activity activity = driver.start(AppDriver.launchIntent(null));
        // Anonymous users get the signing screen first. Its later button is used where the layout
        // has one, and the skip menu item otherwise.
        if (activity instanceof com.calnorix.toReorganize.SigningActivity) {
            // An anonymous user is asked to sign in; "later" keeps the anonymous account.
            View later = activity.findViewById(R.id.later);
            if (later != null) {
                later.performClick();
            } else {
                shadowOf(activity).clickMenuItem(R.id.menu_onboarding_skip);
            }
            activity = driver.follow();
        }
        assertTrue(String.valueOf(activity), activity instanceof com.calnorix.activities.MainActivity);
        return activity;
    }

    /** Clicks the view, or the nearest ancestor that takes clicks, and lets the app answer. */
    private static void click(AppDriver driver, View view) {
        // Climbs to the nearest ancestor with a click listener, but stops below a list, whose rows
        // respond through item clicks.
        assertNotNull(view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View
                && !(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        // A row inside a list is clicked as an item at its position so that the list's item
        // listener fires.
        if (!view.hasOnClickListeners() && view.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        driver.settle();
    }

    /** Clicks the list's item showing this label; fails when there is none. */
    private static void clickItem(AppDriver driver, AbsListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows off screen are found too; the
            // first one showing the label is clicked at its position.
            View item = list.getAdapter().getView(i, null, list);
            if (withText(item, label) != null) {
                list.performItemClick(item, i, list.getItemIdAtPosition(i));
                driver.settle();
                return;
            }
        }
        throw new AssertionError("No item " + label);
    }

    /** The first view under root showing exactly this text. */
    /** The usage events of this type stored by the app, oldest first. */
    private static List<JsonObject> events(String type) {
        // Opens Realm on the app context with schema version 0 and keeps the events of this type
        // in stored order. Each event's data string is parsed as a JSON object.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder(AppDriver.app()).schemaVersion(0).build());
        List<JsonObject> out = new ArrayList<>();
        for (TrackerEvent event : realm.where(TrackerEvent.class).findAll()) {
            if (type.equals(event.getType())) {
                out.add(JsonParser.parseString(event.getData()).getAsJsonObject());
            }
        }
        return out;
    }

    /** One request straight to the backend, as another client would send it. */
    private static JsonObject api(String method, String path, String body, String token) {
        // A null body is sent as no body; the reply must be a JSON object, or getAsJsonObject
        // throws.
        return AppDriver.call(method, path, token, body == null ? null : JsonParser.parseString(body)).getAsJsonObject();
    }
}
