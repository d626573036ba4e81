/*
 * Registration screen that validates the email, the password and an optional zip code. It then
 * calls the inherited signUp with that data plus the birth year and gender that each subclass
 * supplies. The submit button stays disabled until both email and password have text, kept current
 * by one TextWatcher shared by both fields. Submit and the keyboard's GO on the password both run
 * initSigningUp. Result callbacks finish with RESULT_OK on success or show alert dialogs on
 * errors, and getClazz picks the Fire TV or Play subclass.
 */
package com.calnorix.toReorganize;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.toReorganize.utils.FieldValidator;
import com.calnorix.toReorganize.utils.KeyboardUtils;

import java.util.Locale;

public abstract class SignUpActivity extends AuthenticationActivity {

    protected EditText   mEmail;
    protected EditText   mPassword;
    protected EditText   mZipCode;
    protected Button     mSubmit;
    protected ScrollView mScroll;
    /**
     * Read from resources in onCreate before initViews runs, so it is already set when any
     * override of initViews executes.
     */
    protected int[]      mAgeValues;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        mAgeValues = getResources().getIntArray(R.array.age_values);
        initViews();
    }



    /**
     * Subclasses can extend this method. It expects the layout to contain the scroll view, email,
     * password, zip code and submit views.
     */
    protected void initViews(){

        mScroll = (ScrollView) findViewById(R.id.scroll);

        mEmail = (EditText)findViewById(R.id.email);
        mEmail.addTextChangedListener(mTextWatcher);

        mPassword = (EditText)findViewById(R.id.password);
        mPassword.setOnEditorActionListener(mEditorActionListener);
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Entering the password field checks the earlier fields. An empty zip code counts
                // as valid, while a filled one must pass FieldValidator. If both pass, the
                // password is scrolled into view; otherwise each failing field gets its own inline
                // error.
                if ( v == mPassword && hasFocus){

                    final boolean isEmailValid = FieldValidator.isEmailValid(mEmail.getText().toString().toLowerCase(Locale.ENGLISH));
                    final boolean isZipCodeValid;

                    if ( mZipCode.getText().length() == 0 || FieldValidator.isZipCodeValid(mZipCode.getText().toString().trim())){
                        isZipCodeValid = true;
                    }else {
                        isZipCodeValid = false;
                    }

                    if( isEmailValid && isZipCodeValid){
                        mScroll.smoothScrollTo(0, v.getTop());
                    }else {
                        if (!isEmailValid){
                            mEmail.setError(getString(R.string.validation_err_msg_email));
                        }
                        if(!isZipCodeValid){
                            mZipCode.setError(getString(R.string.validation_err_msg_zip_code));
                        }
                    }
                }
            }
        });
        mPassword.addTextChangedListener(mTextWatcher);

        mZipCode = (EditText)findViewById(R.id.zip_code);
        // Requests a numeric keyboard for the zip code.
        mZipCode.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        mSubmit = (Button)findViewById(R.id.submit);
        mSubmit.setOnClickListener(mSubmitClickListener);
        // Starts disabled; the text watcher enables it once email and password are both non-empty.
        mSubmit.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean isConsumed;
        // Up cancels the sign-up, which lets the caller tell it apart from a success.
        if (item.getItemId() == android.R.id.home){
            setResult(RESULT_CANCELED);
            finish();
            isConsumed = true;
        }else {
            isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    private TextView.OnEditorActionListener mEditorActionListener =  new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean actionHandled = false;
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // Handled hit of keyboard GO button
                initSigningUp();
                actionHandled = true;
            }
            return actionHandled;
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only checks that both fields have text, and the full rules run in isFormValid on
            // submit. Example: the email "a" with the password "x" enables the button, but
            // isFormValid can still reject them.
            mSubmit.setEnabled( mPassword.getText().length() > 0 && mEmail.getText().length() > 0 );
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener mSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initSigningUp();
        }
    };

    protected void initSigningUp(){

        // The email is lower-cased with a fixed English locale, the zip code is trimmed and the
        // password is left as typed.
        final String email    = mEmail.getText().toString().toLowerCase(Locale.ENGLISH);
        final String password = mPassword.getText().toString();
        final String zipCode = mZipCode.getText().toString().trim();

        if (isFormValid(email, password, zipCode)){

            // A birth year of zero or less is sent as null, and an empty zip code is likewise sent
            // as null below.
            final String year   = getBirthYear()>0 ? String.valueOf(getBirthYear()) : null;
            final Boolean isMale = isMale();

            KeyboardUtils.hideKeyboard(mEmail);

            signUp(email, password, isMale, zipCode.length()>0 ? zipCode : null, year);
        }
    }

    protected abstract int getBirthYear();
    protected abstract Boolean isMale();


    /**
     * Checks every field rather than stopping at the first failure, so all invalid fields show
     * errors at once. An empty zip code is allowed. The password message fills in
     * FieldValidator.PASSWORD_MIN_LENGTH as its format argument.
     */
    private boolean  isFormValid(String email, String password, String zipCode){
        boolean result = true;

        if (!FieldValidator.isEmailValid(email)){
            mEmail.setError(getString(R.string.validation_err_msg_email));
            result = false;
        }
        if (!FieldValidator.isPasswordValid(password)){
            final String msgFormat = getString(R.string.validation_err_msg_password_to_few_chars);
            // The minimum length fills the message's format argument.
            final String msg = String.format(msgFormat, FieldValidator.PASSWORD_MIN_LENGTH);
            mPassword.setError(msg);
            result = false;
        }
        if (zipCode.length() > 0 && !FieldValidator.isZipCodeValid(zipCode)){
            mZipCode.setError(getString(R.string.validation_err_msg_zip_code));
            result = false;
        }

        return result;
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
        showAlertDialog(R.string.session_email_taken);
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


    /**
     * Chooses the concrete subclass to launch from the configuration's isFireTv flag.
     */
    public static Class<?> getClazz(){
        return (App.getConfiguration().isFireTv ? FireTvSignUpActivity.class : PlaySignUpActivity.class);
    }

}
