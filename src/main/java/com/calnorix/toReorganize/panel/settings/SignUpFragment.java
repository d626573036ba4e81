/*
 * Registers a new account from a settings panel. Required fields are email and password; zip code,
 * sex and age band are optional. submit reads the fields and turns spinner positions into a
 * nullable Boolean sex and a birth year. isFormValid then checks email, password length and any
 * non-empty zip code, and only if all pass does it call the inherited signUp with null for every
 * optional value not given. The session hooks mirror the sign-in panel, except that a taken email
 * also shows a dialog. onCreate loads the age values before any view exists, because getBirthYear
 * needs them.
 */
package com.calnorix.toReorganize.panel.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.calnorix.R;
import com.calnorix.toReorganize.utils.FieldValidator;
import com.calnorix.toReorganize.utils.KeyboardUtils;
import com.calnorix.toReorganize.view.SettingsSpinner;

import java.util.Calendar;
import java.util.Locale;

/**
 * Settings panel for creating an account. Back and successful authentication both close it with
 * the value VIEW_SIGN_UP. Sex, age and zip code are optional.
 */
public class SignUpFragment extends SettingsFragmentSessions implements View.OnClickListener {
  private View mContent;
  private View mProgress;

  private EditText mEmail;
  private EditText mPassword;
  private EditText mZipCode;

  private SettingsSpinner mAgeSpinner;
  private SettingsSpinner mSexSpinner;
  /**
   * Parallel to R.array.age_intervals. The age spinner position is used directly as an index into
   * this array, so both resources must keep the same length and order.
   */
  private int[] mAgeValues;

  private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      boolean handled = true;
      if (actionId == EditorInfo.IME_ACTION_GO && v.equals(mPassword)) {
        submit();
      } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS && v.equals(mEmail)) {
        KeyboardUtils.hideKeyboard(v);
      } else {
        handled = false;
      }
      return handled;
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loaded once per fragment instance, before onCreateView builds the spinners that index into
    // it.
    mAgeValues = getResources().getIntArray(R.array.age_values);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    final ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.panel_sign_up, container, false);
    initTopBar(R.string.panel_sign_up, vg, true);

    mContent = vg.findViewById(R.id.content);
    mProgress = vg.findViewById(R.id.progress);

    mEmail = (EditText) vg.findViewById(R.id.email);
    mEmail.setOnEditorActionListener(mEditorActionListener);
    mPassword = (EditText) vg.findViewById(R.id.password);
    mPassword.setOnEditorActionListener(mEditorActionListener);
    mZipCode = (EditText) vg.findViewById(R.id.zip_code);
    // Sets a number input type, which calls for a numeric keyboard, without changing the field's
    // key listener. Any text that still arrives is checked by isFormValid.
    mZipCode.setRawInputType(InputType.TYPE_CLASS_NUMBER);

    mConfirmButton.setOnClickListener(this);
    mBackButton.setOnClickListener(this);

    mSexSpinner = (SettingsSpinner) vg.findViewById(R.id.sex_spinner);
    // Both spinners read their entries from string-array resources. Their positions are later
    // interpreted by isMale and getBirthYear.
    ArrayAdapter<CharSequence> sexAdapter = ArrayAdapter
      .createFromResource(getActivity(), R.array.sex, R.layout.settings_spinner_item);
    sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mSexSpinner.setAdapter(sexAdapter);

    mAgeSpinner = (SettingsSpinner) vg.findViewById(R.id.age_spinner);
    ArrayAdapter<CharSequence> ageAdapter = ArrayAdapter
      .createFromResource(getActivity(), R.array.age_intervals, R.layout.settings_spinner_item);
    ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mAgeSpinner.setAdapter(ageAdapter);

    return vg;
  }


  @Override
  protected void showProgress() {
    mContent.setVisibility(View.GONE);
    mProgress.setVisibility(View.VISIBLE);
  }

  @Override
  protected void hideProgress() {
    mContent.setVisibility(View.VISIBLE);
    mProgress.setVisibility(View.GONE);
  }

  @Override
  protected void onAuthenticationRequired() {
  }

  @Override
  protected void onAuthenticated() {
    onCloseView();
    // Success closes the panel with VIEW_SIGN_UP, the same value the back button uses.
    mListener.onCloseSettingsView(VIEW_SIGN_UP);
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

  @Override
  protected void onAuthenticationPostponed() {
  }

  @Override
  public void onOpenView() {
    super.onOpenView();

    // Every field is reset on each opening, so a previous attempt's input never carries over.
    mEmail.setText("");
    mPassword.setText("");
    mZipCode.setText("");
    // Requests position INVALID_POSITION for both spinners. isMale and getBirthYear treat that
    // position as not given.
    mAgeSpinner.setSelection(AdapterView.INVALID_POSITION);
    mSexSpinner.setSelection(AdapterView.INVALID_POSITION);
  }


  @Override
  public void onClick(View v) {
    if (v == mBackButton) {
      onCloseView();
      mListener.onCloseSettingsView(VIEW_SIGN_UP);
    } else if (v == mConfirmButton) {
      submit();
    }
  }

  /**
   * Position 0 maps to FALSE, position 1 to TRUE, and any other position, including
   * INVALID_POSITION, to null. R.array.sex must keep that order.
   */
  private Boolean isMale() {
    int selectedSex = mSexSpinner.getSelectedItemPosition();
    return (selectedSex == 0) ? Boolean.FALSE : (selectedSex == 1) ? Boolean.TRUE : null;
  }

  /**
   * Subtracts the age value from the current calendar year. For example, if the selected entry's
   * value is 30, the result is the year 30 years before now. With no selection it returns
   * INVALID_POSITION (-1).
   */
  private int getBirthYear() {
    int selectedAge = mAgeSpinner.getSelectedItemPosition();
    if (selectedAge != AdapterView.INVALID_POSITION) {
      int currentYear = Calendar.getInstance().get(Calendar.YEAR);
      int age = mAgeValues[selectedAge];
      return currentYear - age;
    }
    return AdapterView.INVALID_POSITION;
  }

  private void submit() {
    String email = mEmail.getText().toString().toLowerCase(Locale.ENGLISH);
    String password = mPassword.getText().toString();
    // The zip code is trimmed, so a value of only spaces counts as empty, skips validation and is
    // sent as null.
    String zipCode = mZipCode.getText().toString().trim();
    Boolean isMale = isMale();
    // Only a positive year is sent. The -1 returned for no selection becomes null.
    String birthYear = (getBirthYear() > 0) ? String.valueOf(getBirthYear()) : null; // If age not specified year = null

    if (isFormValid(email, password, zipCode)) {
      // Unlike the sign-in panel, invalid input leaves the keyboard open here. The keyboard is
      // hidden only right before signUp.
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);

      // Each optional value is either a real value or null. This includes isMale, which is already
      // null when no sex is chosen.
      signUp(email, password, isMale, zipCode.length() > 0 ? zipCode : null, birthYear);
    }
  }

  /**
   * Every check runs with no early return, so all failing fields show their errors at once, and
   * the result is true only if none failed.
   */
  private boolean isFormValid(String email, String password, String zipCode) {
    boolean result = true;

    if (!FieldValidator.isEmailValid(email)) {
      mEmail.setError(getString(R.string.validation_err_msg_email));
      result = false;
    }
    if (!FieldValidator.isPasswordValid(password)) {
      String msgFormat = getString(R.string.validation_err_msg_password_to_few_chars);
      // The minimum length only fills in the message.
      String msg = String.format(msgFormat, FieldValidator.PASSWORD_MIN_LENGTH);
      mPassword.setError(msg);
      result = false;
    }
    // The zip code is optional and is checked only when non-empty.
    if (zipCode.length() > 0 && !FieldValidator.isZipCodeValid(zipCode)) {
      mZipCode.setError(getString(R.string.validation_err_msg_zip_code));
      result = false;
    }
    return result;
  }
}
