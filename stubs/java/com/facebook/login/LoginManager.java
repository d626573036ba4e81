// Stand-in for the Facebook SDK's LoginManager: no Facebook here, so a login fails unless a token is already set.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

public class LoginManager {

    /**
     * Request code of the login result, delivered through the activity's onActivityResult, which
     * forwards it to the screen's CallbackManager.
     */
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static final String EXTRA_ERROR = "com.facebook.login.error";

    private static LoginManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LoginBehavior mLoginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        mLoginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (resultCode == Activity.RESULT_OK && token != null) {
                    callback.onSuccess(new LoginResult(token));
                } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /**
     * The result arrives later on the main thread, as an activity result would: RESULT_OK when a
     * current token exists, otherwise an error as no Facebook app is installed.
     */
    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        // Unlike the SDK, the permissions are ignored and no login screen or app is started. A
        // result is only posted back to this activity.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Intent data = new Intent();
                int resultCode;
                if (AccessToken.getCurrentAccessToken() != null) {
                    resultCode = Activity.RESULT_OK;
                } else {
                    resultCode = Activity.RESULT_CANCELED;
                    data.putExtra(EXTRA_ERROR, "Log in failed: Facebook is not available on this device");
                }
                deliverResult(activity, resultCode, data);
            }
        });
    }

    public void logOut() {
        // This clears only the token, while the SDK's logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private static void deliverResult(Activity activity, int resultCode, Intent data) {
        try {
            // Calls the activity's protected onActivityResult by reflection in place of a real
            // activity result. An exception thrown inside it is rethrown unwrapped.
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, LOGIN_REQUEST_CODE, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
