/*
 * Robolectric tests that drive the app's signing flows end to end through an AppDriver: starting
 * screens, clicking views, typing into fields and following each action to the screen it opens.
 * Results are read back from the app's shared preferences (the saved user as JSON, the
 * authorization token, the device id) and from the UserDataHolder singleton's categories and
 * channels. createUser posts straight to the API through AppDriver.call to set up an existing
 * email account before the app runs. The error and alert helpers read what the UI shows, and alert
 * dismisses the dialog it reads, so a later call returns null unless a new alert appears.
 */
package com.calnorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.calnorix.activities.FireTvMainActivity;
import com.calnorix.activities.HandsetPlayMainActivity;
import com.calnorix.communication.generated.ApiRequestQueue;
import com.calnorix.models.Category;
import com.calnorix.models.Channel;
import com.calnorix.toReorganize.FireTvSignUpActivity;
import com.calnorix.toReorganize.PlayScheduleActivity;
import com.calnorix.toReorganize.PlaySignUpActivity;
import com.calnorix.toReorganize.ResetPasswordActivity;
import com.calnorix.toReorganize.SignInActivity;
import com.calnorix.toReorganize.SigningActivity;
import com.calnorix.toReorganize.streams.UserDataHolder;
import com.calnorix.toReorganize.view.ContentSelectorToggleButton;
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

import java.util.Calendar;
import java.util.UUID;

import static com.calnorix.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J10-J16: the signing hub, anonymous, email and Facebook sign-in, sign-up, password reset, prerequisites. */
@RunWith(RobolectricTestRunner.class)
public class SigningJobsTest {

    /**
     * Reassigned in freshProcess before every test, so each test works through its own driver.
     */
    private AppDriver driver;

    @Before
    public void freshProcess() {
        driver = new AppDriver();
    }

    @Test
    public void onboardingSkipSignsInAnonymouslyWithTheChosenSeeds() {
        Activity selector = driver.start(AppDriver.launchIntent(null));
        // withText finds the view showing the label, and parentToggle climbs from it to the
        // enclosing ContentSelectorToggleButton, so the click lands on the toggle rather than on
        // the text inside it.
        click(parentToggle(withText(selector.getWindow().getDecorView(), "Business")));
        click(selector.findViewById(R.id.done));
        Activity schedule = driver.follow();
        assertTrue(schedule instanceof PlayScheduleActivity);
        shadowOf(schedule).clickMenuItem(R.id.menu_onboarding_skip);
        Activity signing = driver.follow();
        assertTrue(signing instanceof SigningActivity);
        // Reached from the onboarding schedule, the logo is hidden; the Facebook test checks that
        // it is visible when a relaunch opens this screen.
        assertEquals(View.GONE, signing.findViewById(R.id.sign_in_logo).getVisibility());

        // Skipping on the signing screen signs in anonymously, so the saved user is unregistered
        // but a token and a device id are already stored.
        shadowOf(signing).clickMenuItem(R.id.menu_onboarding_skip);
        assertTrue(driver.follow() instanceof HandsetPlayMainActivity);
        JsonObject user = savedUser();
        assertFalse(user.get("registered").getAsBoolean());
        assertNotNull(pref("com.calnorix.authorization.token"));
        assertNotNull(pref("com.calnorix.device"));
        // All categories and channels are held, and the posted seeds say which are followed: the
        // chosen Business besides the preselected topics and countries (World and the device's US).
        assertEquals(6, UserDataHolder.getInstance().getCategories().size());
        assertTrue(category("Business").isFollowed());
        assertTrue(category("News").isFollowed());
        assertFalse(category("Sports").isFollowed());
        assertEquals(12, UserDataHolder.getInstance().getChannels().size());
        assertTrue(channel("World News Network").isFollowed());
        assertTrue(channel("US National News").isFollowed());
    }

    /**
     * Runs with television qualifiers and the FireTvApp application, so the TV screens are used: a
     * later button instead of the skip menu, and toggles instead of spinners on sign-up.
     */
    @Config(qualifiers = "w960dp-h540dp-land-television", application = FireTvApp.class)
    @Test
    public void laterOnFireTvThenSignUpUpgradesTheAnonymousUser() {
        Activity signing = signing();
        click(signing.findViewById(R.id.later));
        assertTrue(driver.follow() instanceof FireTvMainActivity);
        String anonymous = savedUser().get("uuid").getAsString();
        String device = pref("com.calnorix.device");

        // Relaunched, the anonymous user is sent back to the signing screen.
        signing = driver.start(AppDriver.launchIntent(null));
        // An anonymous user on relaunch lands on SigningActivity again rather than on the main
        // screen.
        assertTrue(signing instanceof SigningActivity);
        click(signing.findViewById(R.id.sign_up_email));
        Activity signUp = driver.follow();
        assertTrue(signUp instanceof FireTvSignUpActivity);
        String email = "tv" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, "secret");
        type(signUp, R.id.zip_code, "SW1A 1AA");
        // Tapping female and then male leaves male chosen, which the gender assertion below checks
        // as "m".
        click(signUp.findViewById(R.id.female));
        click(signUp.findViewById(R.id.male));
        ViewGroup ages = (ViewGroup) signUp.findViewById(R.id.age_select);
        // The age toggles act as a single choice: checking child 2 unchecks child 1, and the birth
        // year assertion below expects child 2 to give the current year minus 30.
        click(ages.getChildAt(1));
        click(ages.getChildAt(2));
        assertFalse(((ToggleButton) ages.getChildAt(1)).isChecked());
        click(signUp.findViewById(R.id.submit));

        assertTrue(driver.follow() instanceof FireTvMainActivity);
        JsonObject user = savedUser();
        // The uuid is unchanged, so sign-up upgraded the anonymous user in place instead of
        // creating a new one.
        assertEquals(anonymous, user.get("uuid").getAsString());
        assertEquals(email, user.get("email").getAsString());
        assertTrue(user.get("registered").getAsBoolean());
        assertEquals("m", user.get("gender").getAsString().toLowerCase());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 30, user.get("birthyear").getAsInt());
        assertEquals("SW1A 1AA", user.get("zipcode").getAsString());
        // The known device is patched, not registered again.
        assertEquals(device, pref("com.calnorix.device"));
    }

    @Test
    public void emailSignUpValidatesTheFieldsAndRefusesATakenEmail() {
        // The account is created first so its email is already taken when the form submits it.
        String taken = createUser("secret");
        Activity signing = signing();
        click(signing.findViewById(R.id.sign_up_email));
        Activity signUp = driver.follow();
        assertTrue(signUp instanceof PlaySignUpActivity);
        View submit = signUp.findViewById(R.id.submit);
        // Submit stays disabled while the fields are empty.
        assertFalse(submit.isEnabled());

        type(signUp, R.id.email, "someone@");
        type(signUp, R.id.password, "abc");
        type(signUp, R.id.zip_code, "12");
        // Badly formed text is enough to enable submit; the format checks run only when submit is
        // tapped and put one error on each field.
        assertTrue(submit.isEnabled());
        click(submit);
        driver.settle();
        assertEquals(signUp.getString(R.string.validation_err_msg_email), error(signUp, R.id.email));
        // "abc" has three characters, one short of the four the message asks for.
        assertEquals("The password needs at least 4 characters", error(signUp, R.id.password));
        assertEquals(signUp.getString(R.string.validation_err_msg_zip_code), error(signUp, R.id.zip_code));
        // No alert shows, so the refusal came from the field checks and not from a server answer.
        assertNull(alert());

        type(signUp, R.id.email, taken);
        type(signUp, R.id.password, "other");
        // The zip code is left empty, and the next alert is about the email rather than the zip,
        // so an empty zip passes the checks.
        type(signUp, R.id.zip_code, "");
        click(submit);
        driver.settle();
        assertEquals(signUp.getString(R.string.session_email_taken), alert());
        // A refused sign-up stores no token.
        assertNull(pref("com.calnorix.authorization.token"));

        String email = "new" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        type(signUp, R.id.email, email);
        type(signUp, R.id.zip_code, "94107-1234");
        ((Spinner) signUp.findViewById(R.id.sign_up_gender)).setSelection(PlaySignUpActivity.POSITION_MALE);
        ((Spinner) signUp.findViewById(R.id.sign_up_age)).setSelection(3);
        click(submit);
        assertTrue(driver.follow() instanceof HandsetPlayMainActivity);
        JsonObject user = savedUser();
        assertEquals(email, user.get("email").getAsString());
        assertTrue(user.get("registered").getAsBoolean());
        assertEquals("m", user.get("gender").getAsString().toLowerCase());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 40, user.get("birthyear").getAsInt());
        // The nine-digit zip form with a hyphen is accepted and saved as typed.
        assertEquals("94107-1234", user.get("zipcode").getAsString());
        assertNotNull(pref("com.calnorix.authorization.token"));
    }

    @Test
    public void emailSignInRefusesABadEmailAndAWrongPasswordThenReplacesTheAnonymousUser() {
        String email = createUser("secret");
        Activity signing = signing();
        // An anonymous user is set up first so the later sign-in has a user to replace.
        shadowOf(signing).clickMenuItem(R.id.menu_onboarding_skip);
        assertTrue(driver.follow() instanceof HandsetPlayMainActivity);
        String anonymous = savedUser().get("uuid").getAsString();
        // The anonymous user follows its country's channel; the check after sign-in shows it does
        // not carry over.
        assertTrue(channel("US National News").isFollowed());
        String device = pref("com.calnorix.device");

        signing = driver.start(AppDriver.launchIntent(null));
        click(signing.findViewById(R.id.sign_in_email));
        Activity signIn = driver.follow();
        assertTrue(signIn instanceof SignInActivity);
        // An address without an @ is refused on the field itself, with no alert.
        type(signIn, R.id.input_email, "someone at example.com");
        type(signIn, R.id.input_password, "secret");
        click(signIn.findViewById(R.id.submit));
        driver.settle();
        assertEquals(signIn.getString(R.string.validation_err_msg_email), error(signIn, R.id.input_email));
        assertNull(alert());

        // The email is taken in lower case, as the validator wants it.
        type(signIn, R.id.input_email, email.toUpperCase());
        // The email is typed in upper case; the assertion after the successful sign-in compares
        // the saved email to the lower-case one createUser made.
        type(signIn, R.id.input_password, "wrong");
        click(signIn.findViewById(R.id.submit));
        driver.settle();
        assertEquals(signIn.getString(R.string.session_bad_credentials), alert());
        // A wrong password leaves the anonymous user saved.
        assertEquals(anonymous, savedUser().get("uuid").getAsString());

        type(signIn, R.id.input_password, "secret");
        click(signIn.findViewById(R.id.submit));
        assertTrue(driver.follow() instanceof HandsetPlayMainActivity);
        // createUser builds the email from lower-case text and lower-case UUID hex, so this match
        // shows the upper-case input was lower-cased.
        assertEquals(email, savedUser().get("email").getAsString());
        // What the anonymous user followed (its country's channels) is not this user's.
        assertFalse(channel("US National News").isFollowed());
        assertTrue(channel("World News Network").isFollowed());
        // The anonymous user's device belongs to that user (403), so this user registers a new one.
        assertNotNull(pref("com.calnorix.device"));
        assertNotEquals(device, pref("com.calnorix.device"));
    }

    @Test
    public void facebookSignInFailsWithoutATokenAndLinksTheAnonymousUserWithOne() {
        // Facebook sign-in is tried from a relaunched signing screen after an anonymous skip, so
        // there is an anonymous user to link.
        Activity signing = signing();
        shadowOf(signing).clickMenuItem(R.id.menu_onboarding_skip);
        assertTrue(driver.follow() instanceof HandsetPlayMainActivity);
        String anonymous = savedUser().get("uuid").getAsString();

        signing = driver.start(AppDriver.launchIntent(null));
        assertTrue(signing instanceof SigningActivity);
        assertEquals(View.VISIBLE, signing.findViewById(R.id.sign_in_logo).getVisibility());
        click(signing.findViewById(R.id.sign_in_fb));
        driver.settle();
        // With no current Facebook access token, the tap ends in the Facebook error alert.
        assertEquals(signing.getString(R.string.session_facebook_error), alert());
        Toolbar toolbar = (Toolbar) signing.findViewById(R.id.toolbar);
        // After the failure the skip item is still offered in the toolbar.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_onboarding_skip).isVisible());

        // Signed in to Facebook, the same screen takes the next tap.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-" + UUID.randomUUID()));
        // The same screen, now with an access token set, takes the second tap without being
        // reopened.
        click(signing.findViewById(R.id.sign_in_fb));
        assertTrue(driver.follow() instanceof HandsetPlayMainActivity);
        JsonObject user = savedUser();
        // Same uuid and registered: the Facebook account is linked to the anonymous user rather
        // than replacing it.
        assertEquals(anonymous, user.get("uuid").getAsString());
        assertTrue(user.get("registered").getAsBoolean());
    }

    /**
     * Runs with tablet-sized landscape qualifiers for the sign-in and reset screens.
     */
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    @Test
    public void resetPasswordRefusesABadEmailAndTellsAnUnknownFromAKnownOne() {
        String email = createUser("secret");
        Activity signing = signing();
        click(signing.findViewById(R.id.sign_in_email));
        Activity signIn = driver.follow();
        type(signIn, R.id.input_email, "typo@example.com");
        click(signIn.findViewById(R.id.forgotten_password));
        Activity reset = driver.follow();
        assertTrue(reset instanceof ResetPasswordActivity);
        EditText field = (EditText) reset.findViewById(R.id.input_email);
        // The email typed on the sign-in screen is carried over into the reset field.
        assertEquals("typo@example.com", field.getText().toString());
        View submit = reset.findViewById(R.id.submit);

        // An address with no dot after the @ is refused on the field, with no alert.
        type(reset, R.id.input_email, "typo@example");
        click(submit);
        driver.settle();
        assertEquals(reset.getString(R.string.validation_err_msg_email), error(reset, R.id.input_email));
        assertNull(alert());

        type(reset, R.id.input_email, "typo@example.com");
        click(submit);
        driver.settle();
        // A well-formed address with no account behind it is answered with the no-user alert.
        assertEquals(reset.getString(R.string.password_reset_no_user), alert());

        type(reset, R.id.input_email, email);
        click(submit);
        driver.settle();
        assertNull(alert());
        // For a known email, the confirmation replaces the text of the forgotten_password view,
        // submit turns into a done button and the field is disabled.
        assertEquals(reset.getString(R.string.password_reset_confirmation),
                ((TextView) reset.findViewById(R.id.forgotten_password)).getText().toString());
        assertEquals(reset.getString(R.string.done), ((TextView) submit).getText().toString());
        assertFalse(field.isEnabled());
        // Tapping done finishes the reset screen and leaves sign-in as the current screen.
        click(submit);
        assertTrue(reset.isFinishing());
        assertTrue(driver.current() instanceof SignInActivity);
    }

    @Test
    public void emailSignInWhoseDataIsRefusedShowsTheFormAndTheBadCredentialsAlert() {
        // The sign-in itself succeeds; the refusal comes from the data requests that follow it.
        String email = createUser("secret");
        Activity signing = signing();
        click(signing.findViewById(R.id.sign_in_email));
        Activity signIn = driver.follow();
        type(signIn, R.id.input_email, email);
        type(signIn, R.id.input_password, "secret");
        // The user signs out on another device just as this one asks for the user's data.
        RequestQueue.RequestEventListener signOutElsewhere = new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/channels")) {
                    String token = CalnorixPreferences.getInstance().getAuthorizationToken();
                    String user = CalnorixPreferences.getInstance().getCurrentUser().getUuid();
                    AppDriver.call("DELETE", "users/" + user + "/tokens/" + token, token, null);
                }
            }
        };
        // The listener is removed in finally so it stops reacting to requests even when the click
        // or settle throws.
        ApiRequestQueue.get().addRequestEventListener(signOutElsewhere);
        try {
            click(signIn.findViewById(R.id.submit));
            driver.settle();
        } finally {
            ApiRequestQueue.get().removeRequestEventListener(signOutElsewhere);
        }
        // A revoked token during the data requests ends in the same alert as a wrong password.
        assertEquals(signIn.getString(R.string.session_bad_credentials), alert());
        ViewGroup content = (ViewGroup) signIn.findViewById(android.R.id.content);
        // The last child of the content view is hidden again and the action bar shows, so the form
        // is back on screen.
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
        assertTrue(((AppCompatActivity) signIn).getSupportActionBar().isShowing());
    }

    @Test
    public void resetPasswordAnswerArrivingInTheBackgroundShowsOnReturn() {
        Activity signing = signing();
        click(signing.findViewById(R.id.sign_in_email));
        Activity signIn = driver.follow();
        click(signIn.findViewById(R.id.forgotten_password));
        Activity reset = driver.follow();
        type(reset, R.id.input_email, "typo@example.com");
        click(reset.findViewById(R.id.submit));
        // The app goes to the background before the answer is handled, and no alert shows while it
        // stays there.
        driver.background();
        assertNull(alert());
        driver.foreground();
        // The answer that arrived in the background shows as an alert once the app returns.
        assertEquals(reset.getString(R.string.password_reset_no_user), alert());
    }

    /** The signing screen as the schedule step opens it. */
    private Activity signing() {
        // The hasPrevious extra set to true opens the screen as the schedule step does.
        return driver.start(new Intent(AppDriver.app(), SigningActivity.class).putExtra("hasPrevious", true));
    }

    /** A user who signed up by email on another device; returns the email. */
    private static String createUser(String password) {
        // The random suffix makes each created email distinct, so it never clashes with an account
        // made earlier.
        String email = "user" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        JsonObject body = new JsonObject();
        body.addProperty("authType", "email");
        body.addProperty("email", email);
        body.addProperty("password", password);
        // No token is sent because the user is created from scratch; the assertion fails the test
        // here if the response carries no token.
        assertTrue(AppDriver.call("POST", "users", null, body).getAsJsonObject().has("token"));
        return email;
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so a click on a view with no
        // listener fails the test.
        assertTrue(view.performClick());
    }

    /** Types into the field as a keyboard does: what the field's input type refuses is dropped. */
    private static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        // The field is cleared before appending, so each call replaces the text instead of adding
        // to it.
        field.setText("");
        field.append(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Returns null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /** The message of the alert on screen, which is then dismissed; null when none shows. */
    private static String alert() {
        // Only a dialog still showing counts, so an alert dismissed earlier is not read twice.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        dialog.dismiss();
        return shadowOf(dialog).getMessage().toString();
    }

    private static String pref(String key) {
        // Mode 0 is MODE_PRIVATE; a missing key gives null, which the tests assert for a missing
        // token.
        return AppDriver.app().getSharedPreferences("com.calnorix.preferences", 0).getString(key, null);
    }

    private static JsonObject savedUser() {
        // The user is stored as a JSON string under its own key and parsed again on each call, so
        // it reflects the latest save.
        return JsonParser.parseString(pref("com.calnorix.user")).getAsJsonObject();
    }

    private static Category category(String label) {
        for (Category category : UserDataHolder.getInstance().getCategories()) {
            if (label.equals(category.getLabel())) {
                return category;
            }
        }
        // Fails the test with the missing label rather than returning null.
        throw new AssertionError("No category " + label);
    }

    private static Channel channel(String name) {
        for (Channel channel : UserDataHolder.getInstance().getChannels()) {
            if (name.equals(channel.getName())) {
                return channel;
            }
        }
        throw new AssertionError("No channel " + name);
    }

    private static View parentToggle(View view) {
        // Climbs the parent chain until it meets the toggle; the view passed in must lie inside
        // one.
        while (!(view instanceof ContentSelectorToggleButton)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
