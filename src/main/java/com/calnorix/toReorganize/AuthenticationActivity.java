/*
 * Base activity for sign-in and sign-up screens. Subclasses call the protected sign-in methods,
 * which show a full-screen progress overlay and hand the request to the shared AuthHelper. Replies
 * arrive through mSessionListener, which either starts the main app at once or first loads user
 * prerequisites and starts it when all of them have answered. Both listeners are attached in
 * onResume and detached in onPause, so callbacks reach only a resumed activity. Errors hide the
 * progress and are passed to the abstract hooks or shown as dialogs.
 */
package com.calnorix.toReorganize;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.activities.MainActivity;
import com.calnorix.activities.CalnorixAppActivity;
import com.calnorix.communication.generated.AuthHelper;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.communication.generated.response.HttpBadRequest;
import com.calnorix.communication.generated.response.HttpForbidden;
import com.calnorix.communication.generated.response.HttpNetworkError;
import com.calnorix.communication.generated.response.HttpTimeoutError;
import com.calnorix.communication.generated.response.HttpUnauthorized;
import com.calnorix.models.VideoListModel;
import com.calnorix.toReorganize.streams.UserDataHolder;
import com.calnorix.toReorganize.streams.UserPrerequisites;
import com.calnorix.toReorganize.utils.FragmentAlertDialog;
import com.calnorix.toReorganize.view.CalnorixDialog;
import com.calnorix.utils.Utils;
import com.calnorix.utils.CalnorixPreferences;

public abstract class AuthenticationActivity extends CalnorixAppActivity {
    private static final String DIALOG_TAG = "dialog";

    /**
     * True only for email and Facebook sign-in, which set it; anonymous sign-in and sign-up clear
     * it, so only those two paths wipe the locally stored user history on success.
     */
    private boolean mIsSigningIn = false;
    private View mProgress;
    private AuthHelper mAuthHelper;
    private UserPrerequisites mUserPrerequisites;

    private AuthHelper.Listener mSessionListener = new AuthHelper.Listener() {
        @Override
        public void authenticationRequired() {
            hideProgress();
            onAuthenticationRequired();
        }

        @Override
        public void authenticationPostponed() {
            hideProgress();
            // Even with authentication postponed, a view link is opened directly when user data
            // and the video list already exist.
            if (canStart()) {
                startApplication();
            } else {
                onAuthenticationPostponed();
            }
        }

        @Override
        public void badAuthToken() {
            // A rejected token makes the helper check the saved session again, with progress
            // shown.
            checkSavedAuth();
        }

        @Override
        public void authenticated() {
            if (mIsSigningIn) {
                // new user object just signed in so force to clear user history stored locally
                VideoListModel.getInstance().clearUserHistory();
            }
            // With data already loaded the app starts at once; otherwise the prerequisites are
            // fetched and startApplication runs from onAllResponsesReceived.
            if (canStart()) {
                startApplication();
            } else {
                finishAuthentication();
            }
        }

        @Override
        public void emailTakenError() {
            hideProgress();
            onEmailTakenError();
        }

        @Override
        public void badEmailOrPassword() {
            hideProgress();
            onBadEmailOrPassword();
        }

        @Override
        public void error() {
            hideProgress();
            showAlertDialog(R.string.session_server_error);
        }

        @Override
        public void networkError() {
            hideProgress();
            onNetworkError();
        }
    };

    private boolean canStart() {
        Intent intent = getIntent();

        // Requires a VIEW intent that carries a data URI and existing UserDataHolder and
        // VideoListModel instances; if any is missing, prerequisites must be loaded first.
        if (intent != null &&
                Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null &&
                UserDataHolder.hasInstance() &&
                VideoListModel.hasInstance()) {
            return true;
        } else {
            return false;
        }
    }

    private UserPrerequisites.Listener mPrerequisitesListener = new UserPrerequisites.Listener() {
        @Override
        public void onErrorResponse(ApiErrorResponse error) {
            // Network and timeout failures show the network dialog. Unauthorized, bad-request and
            // forbidden replies clear stored user data and are reported as bad credentials. Any
            // other error shows a server-error dialog whose callback closes this activity.
            if (error instanceof HttpNetworkError || error instanceof HttpTimeoutError) {
                hideProgress();
                onNetworkError();
            } else if (error instanceof HttpUnauthorized || error instanceof HttpBadRequest || error instanceof HttpForbidden) {
                hideProgress();
                resetLocalUserStorage();
                onBadEmailOrPassword();
            } else {
                CalnorixDialog serverErrorDialog = CalnorixDialog.newInstance(CalnorixDialog.DialogType.SERVER_ERROR);
                serverErrorDialog.setCallback(new Runnable() {
                    @Override
                    public void run() {
                        AuthenticationActivity.this.finish();
                    }
                });
                showDialog(serverErrorDialog);
            }
        }

        @Override
        public void onAllResponsesReceived() {
            startApplication();
        }
    };

    private void resetLocalUserStorage() {
        CalnorixPreferences prefs = CalnorixPreferences.getInstance();
        prefs.clearUserData();
    }

    protected void startApplication() {
        Intent intent = Utils.getIntentWithData(getIntent());
        // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, and the finish
        // below removes this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, MainActivity.getClazz());

        startActivity(intent);
        // Observers of this fixed content URI are told that it changed; the null observer argument
        // means none is excluded.
        getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://com.htc.socialnetwork.accounts/com.calnorix.blinkfeed"), null);
        finish();
    }

    protected void checkSavedAuth() {
        showProgress();
        mAuthHelper.checkSavedAuth();
    }

    protected void signIn(String email, String password) {
        mIsSigningIn = true;
        showProgress();
        mAuthHelper.signInUser(email, password);
    }

    protected void signInAnonymousWithFacebook(String facebookToken) {
        mIsSigningIn = false;
        showProgress();
        mAuthHelper.signInAnonymous(facebookToken);
    }

    protected void signInAnonymous() {
        mIsSigningIn = false;
        showProgress();
        mAuthHelper.signInAnonymous();
    }
    protected void signInFacebook(String accessToken) {
        mIsSigningIn = true;
        showProgress();
        mAuthHelper.signInWithFacebook(accessToken);
    }

    protected void signUp(String email, String password, Boolean isMale, String zipCode, String birthYear) {
        mIsSigningIn = false;
        showProgress();
        mAuthHelper.signUp(email, password, isMale, zipCode, birthYear);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ResourceType
        setRequestedOrientation(App.getConfiguration().defaultOrientation);

        mAuthHelper = AuthHelper.getInstance();
        mUserPrerequisites = UserPrerequisites.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAuthHelper.setListener(mSessionListener);
        mUserPrerequisites.setListener(mPrerequisitesListener);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing both listeners keeps replies that arrive while paused from reaching this
        // activity.
        mAuthHelper.setListener(null);
        mUserPrerequisites.setListener(null);
    }

    protected abstract void onAuthenticationRequired();

    protected abstract void onAuthenticationPostponed();

    protected abstract void onAuthenticated();

    protected abstract void onEmailTakenError();

    protected abstract void onEmailMissingError();

    protected abstract void onPasswordMissingError();

    protected abstract void onBadEmailOrPassword();

    private void finishAuthentication() {
        UserDataHolder.createNewInstance();
        // The pending-request counter is reset before the calls below are issued, so it counts
        // only this batch.
        UserPrerequisites.getInstance().resetNumberOfPendingRequests();
        UserPrerequisites.getInstance().getFollowedChannels();
        UserPrerequisites.getInstance().getFollowedCategories();
        UserPrerequisites.getInstance().getAllCategories();
        UserPrerequisites.getInstance().getAllChannels();
        UserPrerequisites.getInstance().getMarkets();
        UserPrerequisites.getInstance().checkSavedDevice();
    }


    protected void hideProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        // On handsets the action bar comes back, undoing what showProgress hid.
        if (App.getConfiguration().isHandset && getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
    }

    protected void showProgress() {
        if (mProgress == null) {
            // The overlay is inflated and added over the content only on the first call; later
            // calls just make it visible again.
            mProgress = LayoutInflater.from(this).inflate(R.layout.activity_sessions_progress, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(mProgress, params);
        } else {
            mProgress.setVisibility(View.VISIBLE);
        }
        if (App.getConfiguration().isHandset && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    protected void showAlertDialog(String msg) {
        showDialog(FragmentAlertDialog.newInstance(msg));
    }

    protected void showAlertDialog(int msgId) {
        showDialog(FragmentAlertDialog.newInstance(msgId));
    }

    protected void showDialog(DialogFragment newFragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Remove the previous dialog and add the new one
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets Back dismiss the new dialog and undo the
        // removal of the previous one.
        ft.addToBackStack(null);

        // Create and show the dialog.
        newFragment.show(ft, DIALOG_TAG);
    }

    protected void onNetworkError() {
        // Subclasses may override this; by default it shows the network-error dialog.
        showDialog(CalnorixDialog.newInstance(CalnorixDialog.DialogType.NETWORK_ERROR));
    }
}
