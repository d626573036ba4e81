/*
 * Account screen with two layouts: an anonymous section with email sign-in, sign-up and Facebook
 * buttons, and a signed-in section with the email entry and logout. Which one is shown is decided
 * on every onOpenView from the shared AuthHelper. Buttons ask the parent to open sub-screens
 * through mListener. Facebook login uses a CallbackManager created in onCreate and handed to
 * MainActivity, and its token goes to the base class's signInFacebook. When authentication
 * succeeds, the screen stops listening and closes back to the menu.
 */
package com.calnorix.toReorganize.panel.settings;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.activities.MainActivity;
import com.calnorix.communication.generated.AuthHelper;
import com.calnorix.models.User;
import com.calnorix.toReorganize.view.SettingsEmailItemView;
import com.calnorix.utils.Utils;
import com.calnorix.utils.CalnorixPreferences;

public class AccountFragment extends SettingsFragmentSessions implements View.OnClickListener {

	/**
	 * Created once per fragment and shared between LoginManager's registration and MainActivity,
	 * which must forward login results to it.
	 */
	private CallbackManager mCallbackManager;

	private View mContent;
	private View mProgress;

	private View mAccountAnonymous;
	private View mAccountLoggedIn;

	private SettingsEmailItemView mEditEmailBtn;

	private View mSignInBtn;
	private View mSignUpBtn;
	private View mSignInFbBtn;

	@Override
	public void onClick(View v) {
		// Views are matched by identity, so each field must hold the exact view that had this
		// fragment set as its listener.
		if (v == mEditEmailBtn) {
			mListener.onOpenSettingsView(VIEW_EDIT_EMAIL);
		}
		else if (v == mBackButton) {
			onCloseView();
			// Passing VIEW_ACCOUNT tells the parent the account view is closing, so it returns to the
			// menu.
			mListener.onCloseSettingsView(VIEW_ACCOUNT);
		}
		else if (v == mSignInBtn) {
			mListener.onOpenSettingsView(VIEW_SIGN_IN);
		}
		else if (v == mSignUpBtn) {
			mListener.onOpenSettingsView(VIEW_SIGN_UP);
		}
		else if (v == mSignInFbBtn) {
			getFacebookSession();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create FaceBook callback
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(
				mCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// Reads the token the SDK stores as current after a successful login and
						// passes it to the base class, which shows progress and signs in.
						signInFacebook(AccessToken.getCurrentAccessToken().getToken());
					}

					@Override
					public void onCancel() {
						hideProgress();
					}

					@Override
					public void onError(FacebookException e) {
						hideProgress();
						int errorMessageResId;
						// The message depends on connectivity: with a network, a generic Facebook
						// error is shown; without one, the user is asked to change network
						// settings.
						if (Utils.isNetworkAvailable(mContent.getContext())) {
							errorMessageResId = R.string.session_facebook_error;
						} else {
							errorMessageResId = R.string.session_change_network_settings;
						}
						showAlertDialog(errorMessageResId);
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.panel_account, container, false);

		initTopBar(R.string.panel_account, view);

		mAccountLoggedIn = view.findViewById(R.id.logged_in);
		mEditEmailBtn = (SettingsEmailItemView) view.findViewById(R.id.panel_account_email);
		mEditEmailBtn.setOnClickListener(this);

		mAccountAnonymous = view.findViewById(R.id.annonymous);
		mSignInBtn = view.findViewById(R.id.panel_account_sign_in);
		mSignInBtn.setOnClickListener(this);
		mSignUpBtn = view.findViewById(R.id.panel_account_sign_up);
		mSignUpBtn.setOnClickListener(this);
		mSignInFbBtn = view.findViewById(R.id.panel_account_sign_in_fb);
		mSignInFbBtn.setOnClickListener(this);

		mBackButton.setOnClickListener(this);

		View logoutBtn = view.findViewById(R.id.logout);
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The auth listener is removed before logout so no late auth callback reaches a
				// fragment whose activity is finishing.
				mAuthHelper.setListener(null);
				App.logout();
				// Observers registered on this fixed content URI are notified before the activity
				// closes.
				getActivity().getContentResolver().notifyChange(Uri.parse("content://com.htc.socialnetwork.accounts/com.calnorix.blinkfeed"), null);
				getActivity().finish();
			}
		});

		// Progress swaps only the anonymous section, because every sign-in flow starts from there.
		mContent = mAccountAnonymous;
		mProgress = view.findViewById(R.id.progress);
		return view;
	}

	@Override
	public void onOpenView() {
		// Calling super first registers the auth listener before the view state is read.
		super.onOpenView();
		AuthHelper session = AuthHelper.getInstance();
		if (session.isAnonymous()) {
			initAnonymousView();
		}
		else {
			initSignedInView();
			CalnorixPreferences prefs = CalnorixPreferences.getInstance();
			User user = prefs.getCurrentUser();
			// Signed-in state means a stored current user exists, and its email is shown on the
			// edit button.
			mEditEmailBtn.setEmail(user.getEmail());
		}
	}

	private void initSignedInView() {
		mAccountAnonymous.setVisibility(View.GONE);
		mAccountLoggedIn.setVisibility(View.VISIBLE);
	}

	private void initAnonymousView() {
		mAccountAnonymous.setVisibility(View.VISIBLE);
		mAccountLoggedIn.setVisibility(View.GONE);
	}

	private void getFacebookSession() {
		// Facebook login only starts when hosted by MainActivity. In any other activity the button
		// does nothing.
		if ( getActivity() != null && getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).setFacebookCallback(mCallbackManager);
			if (AccessToken.getCurrentAccessToken() == null) {
				// Tries the native Facebook app first and falls back to a web login if it is
				// unavailable.
				LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
				LoginManager.getInstance().logInWithReadPermissions(getActivity(), null);
			}
			else {
				// An existing token skips the login UI and signs in directly.
				signInFacebook(AccessToken.getCurrentAccessToken().getToken());
			}
		}
	}

	@Override
	protected void onAuthenticationRequired() {

	}

	@Override
	protected void onAuthenticated() {
		// On successful authentication the listener is dropped and the parent is told to leave the
		// account screen.
		onCloseView();
		mListener.onCloseSettingsView(VIEW_ACCOUNT);
	}

	@Override
	protected void onEmailTakenError() {

	}

	@Override
	protected void onBadEmailOrPassword() {

	}

	protected void showProgress() {
		mContent.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
	}

	protected void hideProgress() {
		mContent.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
	}

	@Override
	protected void onEmailMissingError() {

	}

	@Override
	protected void onPasswordMissingError() {

	}

	@Override
	protected void onAuthenticationPostponed() {

	}
}
