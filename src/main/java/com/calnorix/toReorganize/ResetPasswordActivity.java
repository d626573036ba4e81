/*
 * Password reset form. It validates the entered email and sends it, in lower case, to
 * UserApi.usersPasswordForgotPost while a progress overlay covers the screen. On success the form
 * switches to a done state, in which the submit button or the keyboard's Go action closes the
 * activity. Each kind of error reply is shown in its own dialog. All dialogs pass through
 * showDialog, which replaces any dialog already shown under the same tag.
 */
package com.calnorix.toReorganize;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.activities.CalnorixAppActivity;
import com.calnorix.communication.generated.ApiModel;
import com.calnorix.communication.generated.ApiResponseListener;
import com.calnorix.communication.generated.api.UserApi;
import com.calnorix.communication.generated.model.Email;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.communication.generated.response.HttpBadRequest;
import com.calnorix.communication.generated.response.HttpNetworkError;
import com.calnorix.communication.generated.response.HttpTimeoutError;
import com.calnorix.toReorganize.utils.ActionBarUtils;
import com.calnorix.toReorganize.utils.FieldValidator;
import com.calnorix.toReorganize.utils.FragmentAlertDialog;
import com.calnorix.toReorganize.utils.KeyboardUtils;
import com.calnorix.toReorganize.view.CalnorixDialog;

import java.util.Locale;

/**
 * Activity letting the user request a password reset for an email address.
 */
public class ResetPasswordActivity extends CalnorixAppActivity {
    /**
     * Inflated on the first showProgress call and reused after that; null before any request is
     * made.
     */
    private View mProgress;
    private EditText mEmail;
    private TextView mInfo;
    private Button mSubmit;
    /**
     * Set by resetSuccessful. From then on resetPassword closes the activity instead of sending
     * another request.
     */
    private boolean mResetDone = false;

    /**
     * One shared tag, so each new dialog replaces the previous one.
     */
    private static final String DIALOG_TAG = "dialog";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(App.getConfiguration().defaultOrientation);
        setContentView(R.layout.activity_reset_password);
        initViews();
    }


    /**
     * Get all the views for later use.
     */
    private void initViews() {
        mInfo = (TextView) findViewById(R.id.forgotten_password);
        mEmail = (EditText) findViewById(R.id.input_email);
        // The keyboard's Go action behaves exactly like the submit button; other actions are left
        // to the default handling.
        mEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    resetPassword();
                    return true;
                }
                return false;
            }
        });

        // No toolbar is set up when the configuration marks the device as Fire TV.
        if (!App.getConfiguration().isFireTv) {
            ActionBarUtils.showActionBarNoLogoWithUp(this, ((Toolbar) findViewById(R.id.toolbar)), true);
        }

        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });

        // An email passed in the intent is shown pre-filled.
        if (getIntent().hasExtra("email")) {
            mEmail.setText(getIntent().getStringExtra("email"));
        }

        mEmail.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnedValue;
        if(item.getItemId()==android.R.id.home){
            // Up leaves with RESULT_CANCELED even after a successful reset.
            setResult(RESULT_CANCELED);
            finish();
            returnedValue = true;
        } else {
            returnedValue = super.onOptionsItemSelected(item);
        }
        return returnedValue;
    }

    private void resetSuccessful() {
        // Switches the form to its done state: the button now reads done, the email can no longer
        // be edited, and the next press finishes the activity.
        mSubmit.setText(R.string.done);
        mInfo.setText(R.string.password_reset_confirmation);
        mEmail.setEnabled(false);
        mResetDone = true;
    }

    /**
     * Requests a password reset for the entered email. If the email is
     * invalid, the error is presented and no actual request is made.
     * Once the reset is done, closes the activity.
     */
    private void resetPassword() {
        if (mResetDone) {
            finish();
        } else {
            String email = mEmail.getText().toString().toLowerCase(Locale.ENGLISH);
            // An invalid email puts an error on the field and sends no request.
            if(isFormValid(email)){
                // Hide the keyboard and show the activity_sessions_progress.
                KeyboardUtils.hideKeyboard(mEmail);

                Email emailPayload = new Email();
                emailPayload.setEmail(email);

                // Every callback hides the progress overlay first, so the form becomes usable
                // again whatever the outcome.
                ApiResponseListener<ApiModel> listener = new ApiResponseListener<ApiModel>(ApiModel.class) {
                    @Override
                    public void onResponse(ApiModel response) {
                        hideProgress();
                        resetSuccessful();
                    }

                    @Override
                    public void onErrorResponse(ApiErrorResponse error) {
                        // Network failures and timeouts show the network-error dialog, a bad
                        // request shows the no-user message, and any other error shows a generic
                        // server error.
                        if (error instanceof HttpNetworkError || error instanceof HttpTimeoutError) {
                            hideProgress();
                            showDialog(CalnorixDialog.newInstance(CalnorixDialog.DialogType.NETWORK_ERROR));
                        } else if (error instanceof HttpBadRequest) {
                            hideProgress();
                            showAlertDialog(R.string.password_reset_no_user_title,
                                    R.string.password_reset_no_user);
                        } else {
                            hideProgress();
                            showAlertDialog(R.string.session_server_error);
                        }

                    }
                };

                // The overlay is shown before the request starts, so even a reply that arrives
                // quickly finds it in place to hide.
                showProgress();
                UserApi.usersPasswordForgotPost(emailPayload, listener);
            }
        }
    }

    private boolean isFormValid(String email){
        boolean validForm = true;
        // Check for a valid email address.
        if (!FieldValidator.isEmailValid(email)) {
            // The error is shown on the field itself rather than in a dialog.
            mEmail.setError(getString(R.string.validation_err_msg_email));
            validForm = false;
        }
        return validForm;
    }

    /**
     * Set the activity to the normal state
     */
    protected void hideProgress() {
        if (mProgress != null) {
            mProgress.setVisibility(View.GONE);
        }
        // On handsets this restores the logo and the Up button that showProgress removed.
        if (App.getConfiguration().isHandset && getSupportActionBar() != null) {
            getSupportActionBar().show();
            getSupportActionBar().setLogo(R.drawable.ic_logo);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Activity in "progress" mode.
     */
    protected void showProgress() {
        if (mProgress == null) {
            // Added on top of the content at full size, covering the form; later calls only make
            // it visible again.
            mProgress = LayoutInflater.from(this).inflate(R.layout.activity_sessions_progress, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(mProgress, params);
        } else {
            mProgress.setVisibility(View.VISIBLE);
        }
        if (App.getConfiguration().isHandset && getSupportActionBar() != null) {
            getSupportActionBar().setLogo(new ColorDrawable(0xFFFFFF)); // Transparent logo while in progress
            // Up is hidden while the request is running.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Show the error to the user into a dialog.
     */
    protected void showAlertDialog(String msg){
        // Overloads take either a message string, a message resource, or title and message
        // resources.
        showDialog(FragmentAlertDialog.newInstance(msg));
    }
    protected void showAlertDialog(int msgId){
        showDialog(FragmentAlertDialog.newInstance(msgId));
    }
    protected void showAlertDialog(int titleId, int msgId){
        showDialog(FragmentAlertDialog.newInstance(titleId, msgId));
    }

    /**
     * Display the dialog fragment in the activity
     */
    protected void showDialog(DialogFragment newFragment){
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // The transaction goes on the back stack, so pressing Back reverses it and puts back any
        // dialog it removed.
        ft.addToBackStack(null);

        // Create and show the dialog. A reply that arrives after the state was saved adds it
        // anyway, and it shows when the activity starts again.
        if (getSupportFragmentManager().isStateSaved()) {
            // After the state has been saved, committing with allowed state loss avoids the
            // exception a normal commit would throw.
            ft.add(newFragment, DIALOG_TAG).commitAllowingStateLoss();
        } else {
            // show() adds the fragment under DIALOG_TAG and commits the transaction, including the
            // earlier removal.
            newFragment.show(ft, DIALOG_TAG);
        }
    }
}
