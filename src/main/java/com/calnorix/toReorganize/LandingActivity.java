/*
 * Entry activity that routes the user after startup checks. It clears any seed selection and
 * handles a scheduled launch, exiting if the app is already in the foreground. It also records the
 * source query parameter of a VIEW deep link and sets up push messaging. checkSavedAuth then
 * drives one of the outcome callbacks, each of which opens the next screen with this intent's data
 * and finishes this activity; on a network error it shows a dialog that finishes it instead.
 */
package com.calnorix.toReorganize;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.development.ADMManifest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calnorix.App;
import com.calnorix.activities.AppLifecycleCallback;
import com.calnorix.communication.generated.model.EventVideoPlayHelper;
import com.calnorix.network.Stats;
import com.calnorix.toReorganize.locales.MyLocale;
import com.calnorix.toReorganize.seeds.SeedHolder;
import com.calnorix.toReorganize.view.CalnorixDialog;
import com.calnorix.utils.Utils;
import com.calnorix.utils.CalnorixPreferences;

public class LandingActivity extends AuthenticationActivity {

    /**
     * Name of the deep-link query parameter that is read and passed to the event helper and start
     * stats.
     */
    public static final String KEY_SOURCE = "source";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SeedHolder.getInstance().clearSelectedSeeds();

        Bundle extras = getIntent().getExtras();

        // A scheduled launch that finds the app already in the foreground finishes at once and
        // skips auth and messaging setup; otherwise it records a start event flagged as scheduled.
        if (extras != null) {
            boolean scheduled = extras.getBoolean("activityScheduled", false);
            if (scheduled) {
                if (AppLifecycleCallback.getInstance().isForeground()) {
                    finish();
                    return;
                }
                Stats.trackEventApplicationStart(false, true, null);
            }
        }

        String action = getIntent().getAction();
        Uri data = getIntent().getData();

        // The substring check on the raw query guards the parsed lookup; source stays null when
        // the check fails and is still recorded with the start event.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String source = null;
            if (data.getEncodedQuery() != null && data.getEncodedQuery().contains(KEY_SOURCE)) {
                source = data.getQueryParameter(KEY_SOURCE);
                EventVideoPlayHelper.getInstance().setSource(source);
            }
            Stats.trackEventApplicationStart(false, false, source);
        }

        initDeviceMessaging();
        checkSavedAuth();
    }

    /**
     * The ADM class is probed by name so its absence is caught, not fatal. ADM is used only when
     * present and the configuration is not Fire TV. Registration starts when ADM has no
     * registration id or the stored token is null or empty. Otherwise an existing Firebase token,
     * if any, is saved.
     */
    private void initDeviceMessaging() {
        boolean isADMAvailable = false;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            isADMAvailable = true;
        } catch (ClassNotFoundException e) {
        }

        if (isADMAvailable && !App.getConfiguration().isFireTv) { // Amazon device

            final ADM adm = new ADM(getApplicationContext());
            ADMManifest.checkManifestAuthoredProperly(this);
            String token = CalnorixPreferences.getInstance().getMessagingToken();
            if (adm.getRegistrationId() == null || token == null || token.isEmpty()) {
                adm.startRegister();
            }
        } else { // Android device
            if (FirebaseInstanceId.getInstance().getToken() != null) {
                CalnorixPreferences.getInstance().saveMessagingToken(FirebaseInstanceId.getInstance().getToken());
            }
        }
    }

    /**
     * US locale goes to the content selector, others to the schedule screen. CLEAR_TOP plus finish
     * keeps this activity out of the back stack.
     */
    @Override
    protected void onAuthenticationRequired() {
        Intent intent = Utils.getIntentWithData(getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (MyLocale.isUs()) {
            intent.setClass(this, ContentSelectorActivity.getClazz());
        } else {
            intent.setClass(this, ScheduleActivity.getClazz());
        }
		startActivity(intent);
		finish();
    }

    @Override
    protected void onAuthenticated() {
        startApplication();
    }

    /**
     * All four credential errors restart onboarding through the content selector.
     */
    @Override
    protected void onEmailTakenError() {
        initOnboarding();
    }

    @Override
    protected void onBadEmailOrPassword() {
        initOnboarding();
    }

    @Override
    protected void onEmailMissingError() {
        initOnboarding();
    }

    @Override
    protected void onPasswordMissingError() {
        initOnboarding();
    }

    @Override
    protected void onAuthenticationPostponed() {
        startActivityWithData(SigningActivity.class);
    }

    private void initOnboarding() {
        startActivityWithData(ContentSelectorActivity.getClazz());
    }

    /**
     * Shared by postponed auth and onboarding: copies the incoming intent's data, clears
     * activities above the target and finishes this one.
     */
    private void startActivityWithData(Class clazz) {
        Intent intent = Utils.getIntentWithData(getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, clazz);
        startActivity(intent);
        finish();
    }

    /**
     * Closing the network error dialog finishes the activity, so no retry happens here.
     */
    @Override
    protected void onNetworkError() {
        CalnorixDialog networkDialog = CalnorixDialog.newInstance(CalnorixDialog.DialogType.NETWORK_ERROR);
        networkDialog.setCallback(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        showDialog(networkDialog);
    }

}
