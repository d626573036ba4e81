/*
 * Base for the account screens that talk to the shared AuthHelper singleton. A screen receives
 * auth callbacks only between onOpenView, which registers its listener, and onCloseView, which
 * clears it. Each request helper shows progress and then calls AuthHelper. Each listener callback
 * hides progress and then calls the matching abstract hook. After successful authentication, the
 * stored device id is reset and UserPrerequisites rechecks the saved device. Video history is also
 * cleared, but only when the request was a sign-in.
 */
package com.calnorix.toReorganize.panel.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.calnorix.communication.generated.AuthHelper;
import com.calnorix.fragments.menu.settings.SettingsFragment;
import com.calnorix.models.VideoListModel;
import com.calnorix.toReorganize.streams.UserPrerequisites;
import com.calnorix.toReorganize.utils.FragmentAlertDialog;
import com.calnorix.utils.CalnorixPreferences;

public abstract class SettingsFragmentSessions extends SettingsFragment {

	protected AuthHelper mAuthHelper;

	private static final String DIALOG_TAG = "dialog";
	/**
	 * Set true by signIn and signInFacebook and false by signUp, and read in authenticated() to
	 * decide whether to clear history.
	 */
	private boolean mIsSigningIn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAuthHelper = AuthHelper.getInstance();
	}

	protected void onCloseView() {
		// AuthHelper holds one listener, so whichever screen opened last receives results until it
		// closes.
		mAuthHelper.setListener(null);
	}

	@Override
	public void onOpenView() {
		mAuthHelper.setListener(mAuthListener);
	}

	private AuthHelper.Listener mAuthListener = new AuthHelper.Listener() {
		@Override
		public void authenticationRequired() {
			hideProgress();
			onAuthenticationRequired();
		}

		@Override
		public void authenticated() {
			hideProgress();
			if (mIsSigningIn) {
				// Clears the previous user's history only for sign-in. A new sign-up keeps it.
				VideoListModel.getInstance().clearUserHistory();
			}
			// The stored device id is cleared before checkSavedDevice runs.
			CalnorixPreferences.getInstance().saveDeviceId(null);
			UserPrerequisites.getInstance().checkSavedDevice();
			onAuthenticated();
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
		public void badAuthToken() {

		}

		@Override
		public void error() {
			hideProgress();
		}

		@Override
		public void networkError() {
			hideProgress();
		}

		@Override
		public void authenticationPostponed() {

		}
	};

	protected abstract void onAuthenticationRequired();
	protected abstract void onAuthenticationPostponed();
	protected abstract void onAuthenticated();
	protected abstract void onEmailTakenError();
	protected abstract void onBadEmailOrPassword();
	protected abstract void onEmailMissingError();
	protected abstract void onPasswordMissingError();
	protected abstract void showProgress();
	protected abstract void hideProgress();

	protected void showAlertDialog(int strResId) {
		showDialog(FragmentAlertDialog.newInstance(strResId));
	}

	protected void showAlertDialog(String msg) {
		showDialog(FragmentAlertDialog.newInstance(msg));
	}

	protected void showDialog(DialogFragment df) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Removing any dialog under the same tag keeps at most one alert shown. addToBackStack
		// makes Back pop the dialog's transaction.
		Fragment prev = getChildFragmentManager().findFragmentByTag(DIALOG_TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		df.show(ft, DIALOG_TAG);
	}

	protected void signIn(String email, String password){
		showProgress();
		mIsSigningIn = true;
		mAuthHelper.signInUser(email, password);
	}

	protected void signInFacebook(String accessToken) {
		showProgress();
		mIsSigningIn = true;
		mAuthHelper.signInWithFacebook(accessToken);
	}

	protected void signUp(String email, String password, Boolean isMale,
						  String zipCode, String birthYear) {
		showProgress();
		mIsSigningIn = false;
		mAuthHelper.signUp(email, password, isMale, zipCode, birthYear);
	}

	protected void updateEmail(String newEmail) {
		showProgress();
		mAuthHelper.updateEmail(newEmail);
	}
}
