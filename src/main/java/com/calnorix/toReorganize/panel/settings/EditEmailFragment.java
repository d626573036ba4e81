/*
 * Edit-email screen. On each open it pre-fills the field with the stored user's email. It
 * validates the lowercased input when the confirm button or the keyboard's Go action is used, and
 * sends the new address through the base class's updateEmail. Results come back through the base
 * auth listener: success shows a "saved" marker, while errors hide the marker and show a dialog.
 * Any later edit hides the marker again, so it only reflects text that was actually saved.
 */
package com.calnorix.toReorganize.panel.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.calnorix.utils.CalnorixPreferences;

import java.util.Locale;

public class EditEmailFragment extends SettingsFragmentSessions implements View.OnClickListener {

	private View mProgress;
	private EditText mEditEmail;
	private View mEmailSaved;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.panel_edit_email, container, false);

		initTopBar(R.string.panel_edit_email, vg, true);
		mBackButton.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);

		mEditEmail = (EditText) vg.findViewById(R.id.email);
		mEditEmail.setOnEditorActionListener(mEditorActionListener);
		mEditEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Also runs when onOpenView calls setText, so reopening the screen starts with the
				// marker hidden.
				mEmailSaved.setVisibility(View.GONE);
			}
		});
		mEmailSaved = vg.findViewById(R.id.email_saved);
		mProgress = vg.findViewById(R.id.progress);
		mProgress.setVisibility(View.GONE);
		return vg;
	}

	@Override
	public void onClick(View v) {
		if (v == mBackButton) {
			onCloseView();
			mListener.onCloseSettingsView(VIEW_EDIT_EMAIL);
		}
		else if (v == mConfirmButton) {
			submit();
		}
	}

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the Go action is consumed. Returning false for other actions leaves the default
			// editor handling in place.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				submit();
				handled = true;
			}
			return handled;
		}
	};

	private void submit() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before validating so an error or progress view is not covered.
		imm.hideSoftInputFromWindow(mEditEmail.getWindowToken(), 0);

		String email = mEditEmail.getText().toString().toLowerCase(Locale.ENGLISH);

		if (!FieldValidator.isEmailValid(email)) {
			// Invalid input shows an inline error and sends no request.
			mEditEmail.setError(getString(R.string.validation_err_msg_email));
		} else {
			updateEmail(email);
		}
	}

	@Override
	public void onOpenView() {
		super.onOpenView();
		CalnorixPreferences prefs = CalnorixPreferences.getInstance();
		mEditEmail.setText(prefs.getCurrentUser().getEmail());
	}

	@Override
	protected void onAuthenticationRequired() {

	}

	@Override
	protected void onAuthenticated() {
		// The base listener calls hideProgress before this hook, so the marker appears after the
		// field is visible again.
		mEmailSaved.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onEmailTakenError() {
		mEmailSaved.setVisibility(View.GONE);
		showAlertDialog(R.string.session_email_taken);
	}

	@Override
	protected void onBadEmailOrPassword() {
		mEmailSaved.setVisibility(View.GONE);
		showAlertDialog(R.string.session_bad_email);
	}

	protected void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
		mEditEmail.setVisibility(View.GONE);
		mEmailSaved.setVisibility(View.GONE);
	}

	/**
	 * Does not restore the saved marker; only onAuthenticated shows it.
	 */
	protected void hideProgress() {
		mProgress.setVisibility(View.GONE);
		mEditEmail.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onEmailMissingError() {
		mEmailSaved.setVisibility(View.GONE);
		showAlertDialog(R.string.session_email_missing);
	}

	@Override
	protected void onPasswordMissingError() {

	}

	@Override
	protected void onAuthenticationPostponed() {

	}
}
