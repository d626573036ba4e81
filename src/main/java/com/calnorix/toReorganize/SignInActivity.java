/*
 * Collects an email and password, hands them to the inherited signIn call, then reacts to its
 * result callbacks. Sign-in starts from the submit button or from the keyboard's GO action on the
 * password field. The email is lower-cased and must pass FieldValidator before the keyboard is
 * hidden and signIn runs. Success finishes with RESULT_OK, credential and missing-field errors
 * show alert dialogs, and the Up button finishes with RESULT_CANCELED.
 */
package com.calnorix.toReorganize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.toReorganize.utils.ActionBarUtils;
import com.calnorix.toReorganize.utils.FieldValidator;
import com.calnorix.toReorganize.utils.KeyboardUtils;

import java.util.Locale;

public class SignInActivity extends AuthenticationActivity{

    private EditText    mEmail;
    private EditText    mPassword;
    private ScrollView  mScroll;

    /**
     * Returning true for GO consumes the action; every other action returns false so the system
     * handles it.
     */
    private TextView.OnEditorActionListener mEditorActionListener =  new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean actionHandled = false;
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // Handled hit of keyboard GO button
                initSigningIn();
                KeyboardUtils.hideKeyboard(mPassword);
                actionHandled = true;
            }
            return actionHandled;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        initViews();
    }

    private void initViews(){
        mScroll = (ScrollView)findViewById(R.id.scroll);
        mEmail = (EditText)findViewById(R.id.input_email);
        // The email field gets focus first, so typing starts there.
        mEmail.requestFocus();
        mPassword = (EditText)findViewById(R.id.input_password);
        mPassword.setOnEditorActionListener(mEditorActionListener);
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Entering the password field checks the email early. An invalid email shows an
                // inline error, and a valid one scrolls the password field into view.
                if (v == mPassword && hasFocus){
                    final String email = mEmail.getText().toString().toLowerCase(Locale.ENGLISH);
                    if (! FieldValidator.isEmailValid(email)){
                        mEmail.setError(getString(R.string.validation_err_msg_email));
                    }else{
                        mScroll.smoothScrollTo(0, v.getTop());
                    }
                }
            }
        });
        // Fire TV screens get no action bar; elsewhere the bar shows Up without a logo.
        if (!App.getConfiguration().isFireTv) {
            ActionBarUtils.showActionBarNoLogoWithUp(this, (Toolbar) findViewById(R.id.toolbar), true);
        }

        final Button submit = (Button)findViewById(R.id.submit);
        submit.setOnClickListener(new View. OnClickListener() {
            @Override
            public void onClick(View v) {
                initSigningIn();
            }
        });

        final View forgottenPswd = findViewById(R.id.forgotten_password);
        forgottenPswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, ResetPasswordActivity.class);
                // Passes the trimmed email only when something was typed; otherwise no "email"
                // extra is set.
                if (mEmail.getText().toString().trim().isEmpty() == false) {
                    intent.putExtra("email", mEmail.getText().toString().trim());
                }
                startActivity(intent);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean isConsumed;
        // Up cancels the sign-in, which lets the caller tell it apart from a success.
        if (item.getItemId() == android.R.id.home){
            setResult(RESULT_CANCELED);
            finish();
            isConsumed = true;
        }else {
            isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    /**
     * Only the email is validated here, and the password goes to signIn as typed. A failing email
     * also gets its inline error as a side effect.
     */
    private boolean isFormValid(String email){
        boolean isFineEmail = true;
        if (!FieldValidator.isEmailValid(email)){
            mEmail.setError(getString(R.string.validation_err_msg_email));
            isFineEmail = false;
        }

        return isFineEmail;
    }

    /**
     * Left empty, so this state triggers no action on this screen.
     */
    @Override
    protected void onAuthenticationRequired() {

    }

    @Override
    protected void onAuthenticated() {

        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onEmailTakenError() {

    }

    @Override
    protected void onBadEmailOrPassword() {
        showAlertDialog(R.string.session_bad_credentials);
    }

    @Override
    protected void onEmailMissingError() {
        showAlertDialog(R.string.session_email_missing);
    }

    @Override
    protected void onPasswordMissingError() {
        showAlertDialog(R.string.session_password_missing);
    }

    /**
     * Left empty, so a postponed authentication triggers no action on this screen.
     */
    @Override
    protected void onAuthenticationPostponed() {
    }

    private void initSigningIn(){

        // Lower-cased with a fixed English locale so the result does not depend on the device
        // language; the password is not altered.
        final String email    = mEmail.getText().toString().toLowerCase(Locale.ENGLISH);
        final String password = mPassword.getText().toString();

        if (isFormValid(email)){

            final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);

            signIn(email, password);
        }
    }



}
