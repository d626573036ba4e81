/*
 * Presents a sign-in screen with email sign-in, email sign-up, Facebook login and, when the layout
 * has it, a "later" anonymous option, and ends with RESULT_OK once any path authenticates. The
 * email paths open child activities under one request code, and onActivityResult settles them. The
 * Facebook path gets an access token through the Facebook SDK's LoginManager and passes its token
 * string to signInFacebook. While mGettingFacebookSession is true, onClick ignores every button.
 * onActivityResult must forward results to the CallbackManager, or the callbacks registered in
 * onCreate never fire.
 */
package com.calnorix.toReorganize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.calnorix.App;
import com.calnorix.R;
import com.calnorix.toReorganize.utils.ActionBarUtils;
import com.calnorix.toReorganize.utils.Constants;
import com.calnorix.utils.Logger;
import com.calnorix.utils.Utils;

public class SigningActivity extends AuthenticationActivity implements View.OnClickListener
{
    /**
     * This is static, so it is shared by every instance. It is true only between onStart and
     * onStop.
     */
    private static boolean sIsStarted = false;
    /**
     * Only the Facebook error callback writes to this logger.
     */
    private static final Logger log = Logger.getLogger(SigningActivity.class);

    private Button mSignInButton;
    private Button mSignUpButton;
    private Button mSignInFbButton;
    private Button mLaterButton;
    private MenuItem mSkipMenu;
    private CallbackManager mCallbackManager;
    /**
     * Set by getFacebookSession and cleared by each Facebook callback and by hideProgress. While
     * it is true, repeated taps cannot start a second login or an email flow.
     */
    private boolean mGettingFacebookSession = false;


    /**
     * Reads the static flag that onStart sets and that onStop and onDestroy clear. Every instance
     * writes the same field.
     */
    public static boolean isStarted()
    {
        return sIsStarted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Decides whether the toolbar shows an Up arrow. It is false with no extras at all, and
        // getBoolean also gives false when the key is absent.
        final boolean hasPrevious;
        Bundle extras = getIntent().getExtras();
        if(extras == null)
        {
            hasPrevious = false;
        }
        else
        {
            hasPrevious = extras.getBoolean("hasPrevious");
        }

        setContentView(R.layout.activity_signing);

        mSignInButton = (Button) findViewById(R.id.sign_in_email);
        mSignInButton.setOnClickListener(this);
        mSignUpButton = (Button) findViewById(R.id.sign_up_email);
        mSignUpButton.setOnClickListener(this);
        mSignInFbButton = (Button) findViewById(R.id.sign_in_fb);
        mSignInFbButton.setOnClickListener(this);
        // Some layout variants have no "later" button, so findViewById can return null here.
        mLaterButton = (Button) findViewById(R.id.later);
        if(mLaterButton != null)
        {
            mLaterButton.setOnClickListener(this);
        }
        initToolbar(hasPrevious);


        // The manager must exist before registerCallback. Login results reach the callback only
        // through the forwarding in onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                mGettingFacebookSession = false;
                // Reads the token from the SDK's current access token rather than from
                // loginResult.
                SigningActivity.this.signInFacebook(AccessToken.getCurrentAccessToken().getToken());
            }


            @Override
            public void onCancel()
            {
                mGettingFacebookSession = false;
                SigningActivity.this.hideProgress();
            }

            @Override
            public void onError(FacebookException exception)
            {
                SigningActivity.log.exception("FACEBOOK", exception);
                mGettingFacebookSession = false;
                SigningActivity.this.hideProgress();
                // With a network, shows the generic Facebook error; without one, asks the user to
                // change network settings.
                final int message = Utils.isNetworkAvailable(SigningActivity.this) ? R.string.session_facebook_error : R.string.session_change_network_settings;
                SigningActivity.this.showAlertDialog(message);
            }
        });
    }

    /**
     * On Fire TV the toolbar is not set up at all. Otherwise it shows an Up arrow when there is a
     * previous screen. When there is none, it shows a plain toolbar and, on handsets, makes the
     * sign-in logo visible.
     */
    private void initToolbar(boolean hasPrevious)
    {
        if(!App.getConfiguration().isFireTv)
        {
            if(hasPrevious)
            {
                ActionBarUtils.showActionBarNoLogoWithUp(this,
                                                         (Toolbar) findViewById(R.id.toolbar),
                                                         true);
            }
            else
            {
                ActionBarUtils.showActionBarNoLogo(this,
                                                   (Toolbar) findViewById(R.id.toolbar),
                                                   true);
                if(App.getConfiguration().isHandset)
                {
                    findViewById(R.id.sign_in_logo).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onboarding, menu);
        // Kept so that showProgress and hideProgress can toggle the skip item. It stays null until
        // the menu is created, which is why those methods check for null.
        mSkipMenu = menu.findItem(R.id.menu_onboarding_skip);
        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        sIsStarted = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        sIsStarted = false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the flag on destroy as well as on stop.
        sIsStarted = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up cancels the whole signing flow for the caller.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if(id == R.id.menu_onboarding_skip) {
            // Skip does the same thing as the "later" button.
            signInAnonymous();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // Clicks on any button are dropped while a Facebook session is being obtained.
        if(!mGettingFacebookSession)
        {
            if(v == mSignInButton)
            {
                // Sign-in and sign-up share one request code, and onActivityResult handles both the
                // same way.
                startActivityForResult(new Intent(this, SignInActivity.class), Constants.Requests.SIGNING);
            }
            else if(v == mSignUpButton)
            {
                startActivityForResult(new Intent(this, SignUpActivity.getClazz()), Constants.Requests.SIGNING);
            }
            else if(v == mSignInFbButton)
            {
                getFacebookSession();
            }
            else if(v == mLaterButton)
            {
                signInAnonymous();
            }
        }

    }

    /**
     * With no current token, starts an SDK login that tries the native app first and falls back to
     * a dialog, with a null permission list; the result comes back through the callbacks. With an
     * existing token, it skips login and signs in at once.
     */
    private void getFacebookSession()
    {
        mGettingFacebookSession = true;
        if (AccessToken.getCurrentAccessToken() == null)
        {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            LoginManager.getInstance().logInWithReadPermissions(this, null);
        }
        else
        {
            this.signInFacebook(AccessToken.getCurrentAccessToken().getToken());
        }
    }

    @Override
    protected void hideProgress()
    {
        super.hideProgress();

        // Re-enables the buttons after any request ends. This includes the existing-token path,
        // where no Facebook callback runs to clear the flag.
        mGettingFacebookSession = false;
        if(mSkipMenu != null)
        {
            mSkipMenu.setVisible(true);
        }
    }

    @Override
    protected void showProgress()
    {
        super.showProgress();
        if(mSkipMenu != null)
        {
            mSkipMenu.setVisible(false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what delivers login results to the FacebookCallback registered in
        // onCreate.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Constants.Requests.SIGNING)
        {
            // Only RESULT_OK is acted on. A cancelled child activity leaves this screen open.
            if(resultCode == Activity.RESULT_OK)
            {
                setResult(Activity.RESULT_OK);
                startApplication();
            }
        }
    }

    @Override
    protected void onAuthenticationRequired()
    {
        // Expects a current Facebook access token to be present, since getCurrentAccessToken is
        // dereferenced without a check.
        signInAnonymousWithFacebook(AccessToken.getCurrentAccessToken().getToken());
    }

    @Override
    protected void onAuthenticated()
    {
        // Ends the same way as a successful child activity in onActivityResult.
        setResult(Activity.RESULT_OK);
        startApplication();
    }

    @Override
    protected void onEmailTakenError()
    {

    }

    @Override
    protected void onBadEmailOrPassword()
    {
        // Retries as an anonymous sign-in with Facebook only when a token and its string exist.
        // Otherwise it does nothing.
        if((AccessToken.getCurrentAccessToken() != null) &&
           (AccessToken.getCurrentAccessToken().getToken() != null))
        {
            signInAnonymousWithFacebook(AccessToken.getCurrentAccessToken().getToken());
        }
    }

    @Override
    protected void onEmailMissingError()
    {

    }

    @Override
    protected void onPasswordMissingError()
    {

    }

    @Override
    protected void onAuthenticationPostponed()
    {

    }
}
