/*
 * Signs the user in to an existing account from a settings panel. The user enters an email and
 * password. submit checks the email format, hides the keyboard and passes both values to the
 * inherited signIn. The remaining methods override hooks of SettingsFragmentSessions: they swap
 * the form for a progress view, show a dialog for credential or missing-field errors, and close
 * the panel on success. Both fields are emptied every time the panel is opened, so no earlier
 * input is left behind.
 */
package com.calnorix.toReorganize.panel.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calnorix.R;
import com.calnorix.toReorganize.utils.FieldValidator;
import com.calnorix.toReorganize.utils.KeyboardUtils;

import java.util.Locale;

/**
 * Settings panel for signing in to an existing account. Both ways out, back and successful
 * authentication, close the panel with the same value, VIEW_SIGN_IN.
 */
public class SignInFragment extends SettingsFragmentSessions implements View.OnClickListener {
  private View mContent;
  private View mProgress;
  private EditText mEmail, mPassword;

  /**
   * Shared by both fields. GO on the password field submits the form, and PREVIOUS on the email
   * field only hides the keyboard. Any other action returns false, so the system's default
   * handling still applies.
   */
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
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    // Inflated with attachToRoot false because the fragment returns the view for the framework to
    // attach.
    final ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.panel_sign_in, container, false);
    initTopBar(R.string.panel_sign_in, vg, true);

    mContent = vg.findViewById(R.id.content);
    mProgress = vg.findViewById(R.id.progress);

    // mBackButton and mConfirmButton are inherited fields and are first used after initTopBar
    // runs.
    mBackButton.setOnClickListener(this);
    mConfirmButton.setOnClickListener(this);

    mEmail = (EditText) vg.findViewById(R.id.email);
    mEmail.setOnEditorActionListener(mEditorActionListener);
    mPassword = (EditText) vg.findViewById(R.id.password);
    mPassword.setOnEditorActionListener(mEditorActionListener);

    return vg;
  }

  @Override
  public void onClick(View v) {
    // These are two separate checks rather than else-if. A view cannot match both buttons, so at
    // most one branch runs.
    if (v == mBackButton) {
      onCloseView();
      // Back closes the panel with the same VIEW_SIGN_IN value that onAuthenticated uses.
      mListener.onCloseSettingsView(VIEW_SIGN_IN);
    }
    if (v == mConfirmButton) {
      submit();
    }
  }


  private void submit() {
    // The email is lowercased with Locale.ENGLISH so that device-locale case rules cannot alter
    // the address. The password is kept exactly as typed.
    String email = mEmail.getText().toString().toLowerCase(Locale.ENGLISH);
    String password = mPassword.getText().toString();

    // Only the email format is checked here. The password is passed on as typed, even when it is
    // empty.
    if (isFormValid(email)) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);

      signIn(email, password);
    } else {
      // On invalid input the keyboard is still hidden, but signIn is not called.
      KeyboardUtils.hideKeyboard(mEmail);
    }
  }


  /**
   * Returns false and sets an error on the email field when the format check fails; otherwise
   * returns true.
   */
  private boolean isFormValid(String email) {
    boolean valid = true;

    if (!FieldValidator.isEmailValid(email)) {
      mEmail.setError(getString(R.string.validation_err_msg_email));
      valid = false;
    }
    return valid;
  }


  @Override
  protected void showProgress() {
    // showProgress and hideProgress are exact opposites: only one of the content and progress
    // views is visible at a time.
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
    // The view is closed before the listener is told, the same order the back button uses.
    onCloseView();
    mListener.onCloseSettingsView(VIEW_SIGN_IN);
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

  @Override
  protected void onAuthenticationPostponed() {
  }


  @Override
  public void onOpenView() {
    // The superclass opens the panel first, and then both fields are reset to empty.
    super.onOpenView();
    mEmail.setText("");
    mPassword.setText("");
  }
}
