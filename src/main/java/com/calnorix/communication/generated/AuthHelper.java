/*
 * Drives sign-up and sign-in against the user API and reports each outcome through one Listener.
 * Every flow ends the same way: it stores the returned user and token in CalnorixPreferences,
 * switches the shared ApiInvoker to the right credentials, and calls one dispatch method.
 * AuthHelper is a lazily created singleton. When an outcome arrives while no listener is set, it
 * is kept as a single pending Runnable, which setListener replays once. Because each dispatch
 * overwrites that Runnable, only the most recent unseen outcome survives. Flows chain into each
 * other: a created user may then get a Facebook link, a token request or a seed upload before
 * authenticated() fires.
 */
package com.calnorix.communication.generated;

import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.calnorix.communication.generated.api.UserApi;
import com.calnorix.communication.generated.model.AuthenticationInfo;
import com.calnorix.communication.generated.model.Seed;
import com.calnorix.communication.generated.model.Token;
import com.calnorix.communication.generated.model.TokenPayload;
import com.calnorix.communication.generated.model.UserCreate;
import com.calnorix.communication.generated.model.UserCreateResponse;
import com.calnorix.communication.generated.model.UserUpdate;
import com.calnorix.communication.generated.response.ApiErrorResponse;
import com.calnorix.communication.generated.response.HttpBadRequest;
import com.calnorix.communication.generated.response.HttpConflict;
import com.calnorix.communication.generated.response.HttpForbidden;
import com.calnorix.communication.generated.response.HttpNetworkError;
import com.calnorix.communication.generated.response.HttpNotFound;
import com.calnorix.communication.generated.response.HttpTimeoutError;
import com.calnorix.communication.generated.response.HttpUnauthorized;
import com.calnorix.models.User;
import com.calnorix.network.Stats;
import com.calnorix.toReorganize.seeds.SeedHolder;
import com.calnorix.utils.Logger;
import com.calnorix.utils.Utils;
import com.calnorix.utils.CalnorixPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
* Handles sign up/sign in actions.
 */
public class AuthHelper {

    private static final Logger logger = Logger.getLogger(AuthHelper.class);

    /**
     * Source of the stored current user and authorization token; most flows pick their branch by
     * whether getAuthorizationToken() is null.
     */
    private CalnorixPreferences mPrefs;
    /**
     * Receiver of all outcomes. It may be null, in which case the dispatch methods defer instead
     * of calling it.
     */
    private Listener mListener;
    /**
     * Pending outcome recorded while mListener was null. Each dispatch method assigns it, so two
     * outcomes with no listener leave only the second.
     */
    private Runnable mDispatch;

    private static AuthHelper sInstance;

    /*
    * Listener notified of the outcome of async authentication requests.
     */
    public interface Listener {
        /**
         * Reached after a user is created, fetched, patched, given a token, linked to Facebook, or
         * has had seeds posted; signInAnonymous() also reaches it with no request when a token is
         * already stored.
         */
        void authenticated();
        /**
         * Reached on 401 from token-based calls, and on 404 when requesting an app token.
         */
        void badAuthToken();
        /**
         * Reached on 400 from user create or patch, and on 401 from the users/me fetch with email,
         * password or Facebook credentials.
         */
        void badEmailOrPassword();
        void networkError();
        void error();
        /**
         * Reached when no token can be found at startup, and on 403 while linking a Facebook
         * token.
         */
        void authenticationRequired();

        /**
         * Reached on 409 from user create or patch.
         */
        void emailTakenError();

        /**
         * Reached when the saved token is valid but the server reports the user as not registered.
         */
        void authenticationPostponed();
    }

    /*
    * Singleton constructor
     */
    private AuthHelper() {
        mPrefs = CalnorixPreferences.getInstance();
    }

    /**
     * Get the AuthHelper object
     * @return AuthHelper
     */
    public static AuthHelper getInstance() {
        // Created lazily on first call. The constructor reads CalnorixPreferences at that point.
        if (sInstance == null) {
            sInstance = new AuthHelper();
        }
        return sInstance;
    }

    /**
     * Set the listener
     * @param listener
     */
    public void setListener(Listener listener) {
        this.mListener = listener;
        //One shot only
        if (mListener != null && mDispatch != null) {
            // run() re-enters the stored dispatch method, which now finds mListener set and calls
            // it directly instead of storing a new Runnable. Clearing afterwards makes the replay
            // one-shot. Passing null as the listener leaves any pending outcome in place.
            mDispatch.run();
            mDispatch = null;
        }
    }

    /**
     * Verify if anonymous user
     * @return boolean is user anonymous
     */
    public boolean isAnonymous() {
        // A stored user counts as anonymous when its email is null or an empty string.
        return mPrefs.getCurrentUser().getEmail() == null || mPrefs.getCurrentUser().getEmail().isEmpty();
    }

    /*
     * Checks the stored authorization token against the API. Without a token authentication
     * is required; an unauthorized response clears the locally stored user and token.
     */
    public void checkSavedAuth() {
        //Falls back to the legacy rpc user token
        String savedToken;
        // The preferences token wins; the legacy rpc user token is used only when none is stored.
        if (mPrefs.getAuthorizationToken() != null ) {
            savedToken = mPrefs.getAuthorizationToken();
        } else {
            savedToken = Utils.getRpcUserToken();
        }

        // This runs before the null check, so a token found through the legacy fallback becomes
        // the stored authorization token and is installed on the ApiInvoker.
        saveToken(savedToken);
        if (savedToken != null) {
            ApiResponseListener<UserCreateResponse> listener = new ApiResponseListener<UserCreateResponse>(UserCreateResponse.class) {
                @Override
                public void onResponse(UserCreateResponse user) {
                    // Once the server accepts the token, the legacy rpc user is cleared, since the
                    // token now lives in preferences.
                    Utils.clearRpcUser();
                    saveUser(user);

                    if (user.getRegistered()) {
                        dispatchAuthenticated();
                    }
                    else {
                        dispatchAuthenticationPostponed();
                    }
                }

                @Override
                public void onErrorResponse(ApiErrorResponse error) {
                    if (error instanceof HttpNetworkError || error instanceof HttpTimeoutError) {
                        dispatchNetworkError();
                    } else if (error instanceof HttpUnauthorized) {
                        // A rejected token wipes the legacy rpc user and the stored user and token
                        // before reporting it, so the stale credentials are not kept locally.
                        Utils.clearRpcUser();
                        resetLocalUserStorage();
                        dispatchBadAuthToken();
                    } else {
                        dispatchError();
                    }
                }
            };

            ApiInvoker invoker = ApiInvoker.getInstance();
            invoker.setAuthentication(savedToken, ApiInvoker.AuthenticationType.TOKEN);
            UserApi.usersMeGet(true, listener);
        } else {
            dispatchAuthenticationRequired();
        }
    }

    /**
     * With a stored token this reports success at once, without contacting the server; otherwise
     * it creates a new anonymous user with no Facebook link.
     */
    public void signInAnonymous() {
        if(mPrefs.getAuthorizationToken() != null) {
            dispatchAuthenticated();
        } else {
            signInAnonymous(null);
        }
    }

    /*
    * Sign user in anonymously, then attach the facebook token if one is given
    *
    * */
    public void signInAnonymous(final String facebookToken) {
        // Only locale and the ANONYMOUS auth type are sent; the server assigns the user and
        // returns its token.
        UserCreate anonymousUser = new UserCreate();
        setLocale(anonymousUser);
        anonymousUser.setAuthType(UserCreate.AuthTypeEnum.ANONYMOUS);

        ApiResponseListener<UserCreateResponse> listener = new ApiResponseListener<UserCreateResponse>(UserCreateResponse.class) {
            @Override
            public void onResponse(UserCreateResponse user) {
                // The user is saved before the token because postUuidAuth and postSeeds read the
                // current user's uuid from preferences.
                saveUser(user);
                saveToken(user.getToken());

                /*
                * If it's facebook sign in postUuidAuth is called
                * */
                if (facebookToken != null) {
                    // Facebook path: the new anonymous user is linked to the Facebook token, and
                    // postUuidAuth decides the final outcome.
                    postUuidAuth(facebookToken);
                } else {
                    // Seeds picked before sign-in are uploaded now; checkSeeds dispatches
                    // authenticated() itself.
                    checkSeeds();

                    Stats.trackEventUserLogin();
                }

            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                if(error instanceof HttpNetworkError || error instanceof HttpTimeoutError) {
                    dispatchNetworkError();
                } else if(error instanceof HttpBadRequest) {
                    dispatchError();
                } else {
                    dispatchError();
                }
            }
        };

        UserApi.usersPost(anonymousUser, listener);
    }

    /*
 * User sign in
 *
 */
    public void signInUser(final String email, final String password) {

        // Basic email/password credentials replace whatever authentication the invoker had.
        // getMeUser puts the saved token back if the fetch fails.
        ApiInvoker invoker = ApiInvoker.getInstance();
        invoker.setAuthentication(email, password);

        getMeUser();
    }

    /*
    * User sign up
    * Without a saved token a new user is created, otherwise the current user is updated
    * */
    public void signUp(final String email, final String password, Boolean isMale, String zipCode, String birthYear) {
        final UserCreate user = new UserCreate();
        setLocale(user);
        user.setEmail(email);
        user.setPassword(password);
        // A null isMale leaves gender unset; true maps to M and false to F.
        if (isMale != null) user.setGender(isMale ? UserCreate.GenderEnum.M : UserCreate.GenderEnum.F);
        user.setAuthType(UserCreate.AuthTypeEnum.EMAIL);
        user.setZipcode(zipCode);
        // A non-numeric birthYear makes parseInt throw NumberFormatException before any request is
        // sent; "1990" becomes 1990.
        if(birthYear != null) user.setBirthyear(Integer.parseInt(birthYear));

        // Without a stored token, a new EMAIL user is POSTed. With one, the current (typically
        // anonymous) user is PATCHed with the same fields instead.
        if(mPrefs.getAuthorizationToken() == null) {
            ApiResponseListener<UserCreateResponse> listener = new ApiResponseListener<UserCreateResponse>(UserCreateResponse.class) {
                @Override
                public void onResponse(UserCreateResponse user) {
                    Stats.trackEventUserRegister();

                    saveUser(user);

                    // If the create response carries a token, it is used directly. Otherwise an
                    // app token is requested for the new uuid, and postUuidToken dispatches the
                    // outcome.
                    if(user.getToken() != null) {
                        saveToken(user.getToken());

                        checkSeeds();
                    } else {
                        postUuidToken(user.getUuid());
                    }
                }

                @Override
                public void onErrorResponse(ApiErrorResponse error) {
                    if(error instanceof HttpNetworkError || error instanceof HttpTimeoutError) {
                        dispatchNetworkError();
                    } else if(error instanceof HttpConflict) {
                        dispatchUserRegistered();
                    } else if(error instanceof HttpBadRequest) {
                        dispatchBadEmailOrPassword();
                    } else {
                        dispatchError();
                    }
                }
            };

            ApiInvoker invoker = ApiInvoker.getInstance();
            // Email/password credentials are set before the POST, and nothing on this path
            // replaces them until saveToken installs a token. They therefore also authenticate a
            // follow-up postUuidToken.
            invoker.setAuthentication(email, password);
            UserApi.usersPost(user, listener);
        } else {
            UserUpdate userUpdate = new UserUpdate();
            userUpdate.setEmail(email);
            userUpdate.setPassword(password);
            if (isMale != null) userUpdate.setGender(isMale ? UserUpdate.GenderEnum.M : UserUpdate.GenderEnum.F);
            userUpdate.setZipcode(zipCode);
            if(birthYear != null) userUpdate.setBirthyear(Integer.parseInt(birthYear));

            // true makes the successful patch count as a registration event.
            updateUser(userUpdate, true);
        }
    }

    /*
    * Update user on Users PATCH
    * */
    private void updateUser(final UserUpdate user, final boolean sendUserRegister) {
        // Patches the stored current user's uuid. On success, the returned User replaces the
        // stored user and authenticated() fires; the token is left unchanged.
        ApiResponseListener<User> listener = new ApiResponseListener<User>(User.class) {
            @Override
            public void onResponse(User user) {
                if(sendUserRegister) {
                    Stats.trackEventUserRegister();
                }

                mPrefs.saveCurrentUser(user);

                dispatchAuthenticated();
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                if(error instanceof HttpNetworkError || error instanceof HttpTimeoutError) {
                    dispatchNetworkError();
                } else if(error instanceof HttpBadRequest) {
                    dispatchBadEmailOrPassword();
                } else if(error instanceof HttpUnauthorized) {
                    dispatchBadAuthToken();
                } else if(error instanceof HttpConflict) {
                    dispatchUserRegistered();
                } else {
                    dispatchError();
                }
            }
        };

        // Requires a stored current user, since its uuid addresses the PATCH.
        UserApi.usersPatch(mPrefs.getCurrentUser().getUuid(), user, false, listener);
    }

    /**
     * Requests an app token for the user
     * @param uuid
     */
    private void postUuidToken(String uuid) {
        // Asks the server for an APP-type token for the given uuid. On success the token is stored
        // and installed, then authenticated() fires.
        TokenPayload tokenPayload = new TokenPayload();
        tokenPayload.setType(TokenPayload.TypeEnum.APP);

        ApiResponseListener<Token> listener = new ApiResponseListener<Token>(Token.class) {
            @Override
            public void onResponse(Token response) {
                saveToken(response.getToken());
                dispatchAuthenticated();
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                if (error instanceof HttpNetworkError || error instanceof HttpTimeoutError) {
                    dispatchNetworkError();
                } else if (error instanceof HttpUnauthorized) {
                    dispatchBadAuthToken();
                } else if(error instanceof HttpNotFound) {
                    // A 404 for the uuid is reported the same way as a 401.
                    dispatchBadAuthToken();
                } else {
                    dispatchError();
                }
            }
        };

        UserApi.usersTokensPost(uuid, tokenPayload, listener);
    }

    /**
     * Adds facebook authentication to the current user
     * @param facebookToken
     */
    private void postUuidAuth(final String facebookToken) {
        // Links a Facebook token to the stored current user's uuid, using whatever authentication
        // the invoker currently holds.
        AuthenticationInfo authenticationInfo = new AuthenticationInfo();
        authenticationInfo.setType(AuthenticationInfo.TypeEnum.FACEBOOK);
        authenticationInfo.setToken(facebookToken);

        ApiResponseListener<ApiModel> listener = new ApiResponseListener<ApiModel>(ApiModel.class) {
            @Override
            public void onResponse(ApiModel response) {
                Stats.trackEventUserLogin();

                /*
                * Email check tells if sign up is done, if not then continue sign up
                * */
                if(mPrefs.getCurrentUser().getEmail() == null) {
                    getMeUser();
                } else { //Regular sign in
                    dispatchAuthenticated();
                }
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                if (error instanceof HttpNetworkError || error instanceof HttpTimeoutError) {
                    dispatchNetworkError();
                } else if (error instanceof HttpUnauthorized) {
                    dispatchBadAuthToken();
                } else if(error instanceof HttpForbidden) {
                    // On 403 the local user and token are dropped and the UI is asked to
                    // authenticate from scratch.
                    resetLocalUserStorage();
                    dispatchAuthenticationRequired();
                } else if(error instanceof HttpConflict) {
                    // Clearing storage first is required. With the token gone, signInWithFacebook
                    // takes its no-token branch and signs in by Facebook credential. Without the
                    // reset it would call postUuidAuth again and could hit the same 409
                    // repeatedly.
                    resetLocalUserStorage();
                    signInWithFacebook(facebookToken);
                } else {
                    dispatchError();
                }
            }

        };

        UserApi.usersAuthenticationPost(mPrefs.getCurrentUser().getUuid(), authenticationInfo, listener);
    }

    /**
     * With a stored token, the Facebook account is linked to the current user. Without one, the
     * Facebook token itself becomes the invoker's credential and users/me is fetched.
     */
    public void signInWithFacebook(final String token) {
        if(mPrefs.getAuthorizationToken() != null) {
            postUuidAuth(token);
        } else { //No saved sign in
            ApiInvoker invoker = ApiInvoker.getInstance();
            invoker.setAuthentication(token, ApiInvoker.AuthenticationType.FACEBOOK);

            getMeUser();
        }
    }

    /**
    * Users/me GET; a token in the response is saved,
     * otherwise a token is requested for the user uuid
     */
    private void getMeUser() {
        // Shared by email sign-in, Facebook sign-in and the post-link refetch. It uses whatever
        // credentials the invoker holds at call time.
        ApiResponseListener<UserCreateResponse> listener = new ApiResponseListener<UserCreateResponse>(UserCreateResponse.class) {
            @Override
            public void onResponse(UserCreateResponse user) {
                saveUser(user);

                Stats.trackEventUserLogin();

                if(user.getToken() != null) {
                    saveToken(user.getToken());

                    dispatchAuthenticated();
                } else {
                    postUuidToken(user.getUuid());
                }
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                //Restore the saved token authentication after a failed sign in
                if(mPrefs.getAuthorizationToken() != null) {
                    ApiInvoker invoker = ApiInvoker.getInstance();
                    invoker.setAuthentication(mPrefs.getAuthorizationToken(), ApiInvoker.AuthenticationType.TOKEN);
                }

                if (error instanceof HttpNetworkError || error instanceof HttpTimeoutError) {
                    dispatchNetworkError();
                } else if (error instanceof HttpUnauthorized) {
                    // Here a 401 means the credentials just tried were rejected, so it surfaces as
                    // a bad email or password, including for Facebook sign-in.
                    dispatchBadEmailOrPassword();
                } else {
                    dispatchError();
                }
            }
        };

        UserApi.usersMeGet(true, listener);
    }

    /*
    * If user has selected some seeds while anonymous he needs to reshare them
    * No seeds selected then authentication is dispatched
    * */
    private void checkSeeds() {
        // A copy of the selected seeds is posted, so the holder's own collection is not handed to
        // the request. An empty selection ends the flow with authenticated().
        ArrayList<Seed> seeds = new ArrayList<Seed>(SeedHolder.getInstance().getSelectedSeeds());
        if(seeds.isEmpty()) {
            dispatchAuthenticated();
        } else {
            postSeeds(seeds);
        }
    }

    /*
    * Posts the seeds for the current user
    * */
    public void postSeeds(final ArrayList<Seed> seeds) {

        // The anonymous TypeToken subclass keeps the generic List<Seed> type, which a plain class
        // literal would erase, so the response can be parsed as a list.
        Type collectionType = new TypeToken<List<Seed>>(){}.getType();
        ApiResponseListener<List<Seed>> listener = new ApiResponseListener<List<Seed>>(collectionType) {
            @Override
            public void onResponse(List<Seed> response) {
                dispatchAuthenticated();
            }

            @Override
            public void onErrorResponse(ApiErrorResponse error) {
                if (error instanceof HttpNetworkError || error instanceof HttpTimeoutError) {
                    dispatchNetworkError();
                } else if (error instanceof HttpUnauthorized) {
                    dispatchBadAuthToken();
                } else if(error instanceof HttpConflict) {
                    // A 409 counts as success, so the flow still ends authenticated.
                    dispatchAuthenticated();
                } else {
                    dispatchError();
                }
            }
        };

        UserApi.usersSeedsPost(mPrefs.getCurrentUser().getUuid(), false, seeds, listener);
    }

    /*
    * Save token in SharedPrefs
    * Set authentication to saved token
     */
    private void saveToken(String authorization) {
        CalnorixPreferences prefs = CalnorixPreferences.getInstance();
        // Persists the token, then points the shared ApiInvoker at it, so every later request in
        // the chain authenticates with this token.
        prefs.saveAuthorizationToken(authorization);

        ApiInvoker invoker = ApiInvoker.getInstance();
        invoker.setAuthentication(authorization, ApiInvoker.AuthenticationType.TOKEN);
    }

    /*
    * Save current user in SharedPrefs
     */
    private void saveUser(UserCreateResponse user) {
        // The crash reporter's user email follows the stored user; a null response clears it and
        // is still passed to saveCurrentUser.
        if(user == null) {
            Crashlytics.setUserEmail(null);
        } else {
            Crashlytics.setUserEmail(user.getEmail());
        }
        CalnorixPreferences prefs = CalnorixPreferences.getInstance();
        prefs.saveCurrentUser(user);
    }

    /*
    * Reset user and authentication token from SharedPrefs
     */
    private void resetLocalUserStorage() {
        // Both the user and the token are cleared. The token is what checkSavedAuth, signUp and
        // signInWithFacebook test to choose their branch.
        mPrefs.clearCurrentUser();
        mPrefs.clearAuthorizationToken();
    }


    /**
     * Patches only the email field and does not count as a registration.
     */
    public void updateEmail(final String email) {
        UserUpdate userUpdate = new UserUpdate();
        userUpdate.setEmail(email);

        updateUser(userUpdate, false);
    }

    /*
    * Set locale of the user
     */
    private void setLocale(UserCreate userCreate) {
        // Country and language come from the device default locale; for example, en_US yields
        // country "US" and language "en".
        Locale currentLocale = Locale.getDefault();

        userCreate.setCountry(currentLocale.getCountry());
        userCreate.setLanguage(currentLocale.getLanguage());
    }

//------------------ Dispatchers interface callback methods ------------------------------------------
    /*
* Dispatches the successful authentication
 */
    private void dispatchAuthenticated() {
        // Every dispatch method follows this pattern: call the listener if one is set, or
        // otherwise store a Runnable that re-invokes the same method once setListener supplies a
        // listener.
        if (mListener != null) {
            mListener.authenticated();
        } else {
            mDispatch = new Runnable() {
                @Override
                public void run() {
                    dispatchAuthenticated();
                }
            };
        }
    }

    /*
    *  Dispatches authentication required
     */
    private void dispatchAuthenticationRequired() {
        if (mListener != null) {
            mListener.authenticationRequired();
        } else {
            mDispatch = new Runnable() {
                @Override
                public void run() {
                    dispatchAuthenticationRequired();
                }
            };
        }
    }

    private void dispatchAuthenticationPostponed() {
        if (mListener != null) {
            mListener.authenticationPostponed();
        } else {
            mDispatch = new Runnable() {
                @Override
                public void run() {
                    dispatchAuthenticationPostponed();
                }
            };
        }
    }

    /*
    * Dispatches bad authentication token
     */
    private void dispatchBadAuthToken() {
        if (mListener != null) {
            mListener.badAuthToken();
        } else {
            mDispatch = new Runnable() {
                @Override
                public void run() {
                    dispatchBadAuthToken();
                }
            };
        }
    }
    /*
    * Dispatches bad username or password
     */
    private void dispatchBadEmailOrPassword() {
        if (mListener != null) {
            mListener.badEmailOrPassword();
        } else {
            mDispatch = new Runnable() {
                @Override
                public void run() {
                    dispatchBadEmailOrPassword();
                }
            };
        }
    }

    /*
    * Dispatches common error
     */
    private void dispatchError() {
        if (mListener != null) {
            mListener.error();
        } else {
            mDispatch = new Runnable() {
                @Override
                public void run() {
                    dispatchError();
                }
            };
        }
    }

    /*
    * Dispatches network error
     */
    private void dispatchNetworkError() {
        if (mListener != null) {
            mListener.networkError();
        } else {
            mDispatch = new Runnable() {
                @Override
                public void run() {
                    dispatchNetworkError();
                }
            };
        }
    }

    /*
    * Dispatches registered user
     */
    private void dispatchUserRegistered() {
        if (mListener != null) {
            // Conflict responses surface as emailTakenError.
            mListener.emailTakenError();
        } else {
            mDispatch = new Runnable() {
                @Override
                public void run() {
                    dispatchUserRegistered();
                }
            };
        }
    }

//------------------ Dispatchers interface callback methods end ------------------------------------------

}
