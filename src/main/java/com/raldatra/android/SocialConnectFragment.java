/*
 * Runs sign-up and login through Facebook, Google or an email SSO check, and tracks progress in a
 * bit set of connect flags. Each request sets its flag, and every change goes through
 * updateConnectFlags, which notifies the subclass through onFlagsChanged. Failures and finished
 * server calls clear the flags again. Facebook results arrive through the CallbackManager and
 * Google results through onActivityResult request codes; both end in a server call. On success,
 * that call runs onAuthSuccess, which maps a promo and starts an AccountCompletionTask whose
 * success calls onGoogleSignUp.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.analytics.ga.EventAction;
import com.raldatra.android.analytics.ga.EventCategory;
import com.raldatra.android.analytics.ga.EventLabel;
import com.raldatra.android.analytics.ga.GoogleAnalyticsTracker;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.RequestCorrelation;
import com.raldatra.android.app.SmartLockHelper;
import com.raldatra.android.config.AppConfig;
import com.raldatra.android.content.UserPreferences;
import com.raldatra.android.feature.login.LoginType;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.HttpStatusCodes;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.callback.LoginCallback;
import com.raldatra.android.http.model.request.AuthRequest;
import com.raldatra.android.http.model.request.FacebookLoginRequest;
import com.raldatra.android.http.model.request.GoogleLoginRequest;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.http.model.response.EmailCheckResponse;
import com.raldatra.android.http.model.response.ValidationErrorsResponse;
import com.raldatra.android.promo.PromoCode;
import com.raldatra.android.promo.PromoCodeMapper;
import com.raldatra.android.sync.task.AccountCompletionTask;
import com.raldatra.android.sync.task.CompletionTask;
import com.raldatra.android.text.format.ContextCurrencyFormatter;
import com.raldatra.android.text.format.ContextDateFormatter;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.PlayServicesUtils;
import com.raldatra.android.util.string_resource.AndroidStringResolver;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base class for signing up / logging in with Facebook or Google.
 * <p>
 * {@link #requestFacebookPermissions(List)} requests a Facebook session with the email permission and
 * {@link #requestGoogleSignIn()} starts the Google sign in. The token is then sent to the server to log / sign up the
 * user there. {@link #onFlagsChanged(int)} is called whenever the connection flags change and
 * {@link #onGoogleSignUp(boolean, PromoCode)} is called when everything succeeded with information about the promo.
 */
public abstract class SocialConnectFragment extends BaseFragment2 {

    private static final String TAG = Logger.truncateTag("SocialConnectFragment");

    /**
     * These two scopes are requested only on the server-auth-code path of connectGoogleClient,
     * when googleHasSession is false.
     */
    private static final Scope EMAIL_SCOPE = new Scope("email");
    private static final Scope PROFILE_SCOPE = new Scope("profile");

    /**
     * Bit flags combined in connectFlags, each marking one connection in progress; several can be
     * set at once, e.g. email check plus Google gives 0x5.
     */
    private static final int FLAG_EMAIL_CHECK = 0x1;
    private static final int FLAG_FACEBOOK_CONNECT = 0x2;
    private static final int FLAG_GOOGLE_CONNECT = 0x4;
    /**
     * All 32 bits are set, so clearFlags(FLAG_ALL) zeroes every bit of connectFlags, including any
     * outside the three named flags.
     */
    private static final int FLAG_ALL = 0xffffffff;

    /**
     * Request codes matched in handleActivityResult: one retries after a resolved connection
     * failure, the other carries the result of the sign-in intent.
     */
    private static final int REQUEST_RESOLVE_GOOGLE = 0xbeef;
    private static final int REQUEST_UPDATE_GOOGLE = 0xcafe;

    private Context appContext;
    /**
     * Bit set of FLAG_* values in progress; nonzero means isConnecting() returns true. Change it
     * only through updateConnectFlags so the subclass is notified.
     */
    private int connectFlags;
    private ApiClient api;
    /**
     * Set in onAuthSuccess, then read by logSignUpEvent to choose the analytics action and passed
     * to onGoogleSignUp.
     */
    private PromoCode promoCode;
    /**
     * Captured in onAuthSuccess while the flags still hold FLAG_EMAIL_CHECK, and read later when
     * account completion succeeds.
     */
    private boolean newAccount;
    /**
     * SAML init URL from the last email check response; it can be null.
     */
    protected String webUrl;
    protected View loadingView;
    private RequestCorrelation requestBuilder;
    private CallbackManager callbackManager;
    private SmartLockHelper sessionManager;

    /**
     * Rebuilt on each connectGoogleClient call that gets past the session check.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Holds the server auth code sent by loginWithGoogleToken. While non-null, authCallback signs
     * out of Google instead of Facebook; only a successful sign-out resets it to null.
     */
    private String googleEmail;
    /**
     * Tri-state. Null means unknown, so an ID token is requested and sent to
     * identifyGoogleAccount. False means the server has no session, so a server auth code is
     * requested. True means the server has a session and connectGoogleClient does nothing.
     */
    private Boolean googleHasSession;

    /**
     * Facebook callback.
     *
     * @see #requestFacebookPermissions(List)
     */
    private final FacebookCallback<LoginResult> facebookCallback =
            new FacebookCallback<LoginResult>() {

                // Without the email permission the login counts as a failure: the Facebook flag is
                // cleared, the message is toasted and no server call is made.
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Check if the email scope is granted
                    AccessToken accessToken = loginResult.getAccessToken();
                    if (!accessToken.getPermissions().contains("email")) {
                        // The email permission is mandatory
                        showErrorResource(R.string.ui_authentication_facebook_emailPermissionIsMandatory);
                        return;
                    }

                    loginWithFacebook(accessToken.getToken(), accessToken.getUserId());
                }

                @Override
                public void onCancel() {
                    // Cancel and error both go through showErrorResource, clearing
                    // FLAG_FACEBOOK_CONNECT and showing the same generic message; the exception
                    // detail is not shown.
                    showErrorResource(R.string.ui_authentication_facebook_genericFailure);
                }

                @Override
                public void onError(FacebookException error) {
                    showErrorResource(R.string.ui_authentication_facebook_genericFailure);
                }
            };

    /**
     * Google callback for connection.
     *
     * @see #requestGoogleSignIn()
     * @see #connectGoogleClient()
     */
    private final GoogleApiClient.ConnectionCallbacks googleConnectionCallbacks =
            new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnectionSuspended(int cause) {
                    Logger.logDebug(TAG, "onConnectionSuspended(" + cause + ")");
                }

                @Override
                public void onConnected(Bundle bundle) {
                    // The sign-in UI starts once the client connects. Its result returns through
                    // onActivityResult with REQUEST_UPDATE_GOOGLE and reaches
                    // handleGoogleSignInResult.
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, REQUEST_UPDATE_GOOGLE);
                }
            };

    private final GoogleApiClient.OnConnectionFailedListener googleConnectionFailedCallback =
            new GoogleApiClient.OnConnectionFailedListener() {

                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    // A resolvable failure starts the resolution flow and returns with the Google
                    // flag still set; the retry happens when REQUEST_RESOLVE_GOOGLE comes back
                    // RESULT_OK. An unresolvable failure, or a resolution that cannot be launched,
                    // falls through to failGoogleSignIn.
                    if (result.hasResolution()) {
                        try {
                            result.startResolutionForResult(getActivity(), REQUEST_RESOLVE_GOOGLE);
                            return;
                        } catch (IntentSender.SendIntentException ex) {
                            Logger.logErrorWithThrowable(TAG, "Unable to resolve (" + result + ")", ex);
                        }
                    } else {
                        PlayServicesUtils.showErrorToast(getContext(), result);
                    }

                    // If we reach this point, something failed in the connection
                    failGoogleSignIn();
                }
            };

    /**
     * Google callback for the sign out.
     */
    private final ResultCallback<Status> googleSignOutCallback =
            new ResultCallback<Status>() {

                @Override
                public void onResult(Status status) {
                    // Only a successful sign-out clears googleEmail; on failure it stays set, so
                    // the next finished auth request tries to sign out again.
                    if (status.isSuccess()) {
                        googleEmail = null;
                    } else {
                        Logger.logDebug(TAG, "Silently failed from signing out");
                    }
                }
            };

    /**
     * Handles the identifyGoogleAccount reply that follows the first, ID-token sign-in.
     */
    private final Callback<AccountResponse> accountCallback = new Callback<AccountResponse>() {

        @Override
        public void onResponse(Call<AccountResponse> call, Response<AccountResponse> response) {
            // There are three outcomes. Success means the server holds a session, and the account
            // is stored on the activity. A 4xx fails the sign-in. Any other status, or a network
            // failure, marks the server as sessionless and reconnects Google; the retry then asks
            // for a server auth code and ends in loginWithGoogleToken.
            if (response.isSuccessful()) {
                googleHasSession = true;
                AccountBaseResponse account = response.body();
                String credential = account.meta.token;
                Account2 userAccount = Account2.create(getContext(), account.user, credential, LoginType.GOOGLE);
                getCaptainActivity().setAccount(userAccount);

                // Sign out in order to not get it again
                signOutGoogle();
                // This path uses the same completion step as authCallback: promo mapping, the
                // account completion task and the success event.
                onAuthSuccess(response.body());
            } else if (HttpStatusCodes.isClientError(response.code())) {
                failGoogleSignIn();
            } else {
                googleHasSession = false;
                connectGoogleClient();
            }
        }

        @Override
        public void onFailure(Call<AccountResponse> call, Throwable t) {
            googleHasSession = false;
            connectGoogleClient();
        }
    };

    /**
     * Server callback for the email check.
     */
    protected final ApiCallback<EmailCheckResponse> serverCallback = new ApiCallback<EmailCheckResponse>() {

        @Override
        protected void handleResponse(EmailCheckResponse response, Response rawResponse) {
            // The URL is stored even when null. With onlySsoSignin it is opened in a Custom Tab;
            // otherwise showContent runs only when a URL came back.
            webUrl = response.getSamlInitUrl();
            if (response.getOnlySsoSignin()) {
                openWebUrl(webUrl);
            } else if (webUrl != null) {
                showContent();
            }
        }

        @Override
        public void onRequestFinished(boolean success) {
            // Clears every flag, not only FLAG_EMAIL_CHECK, whether or not the check succeeded.
            clearAllFlags();
        }
    };

    /**
     * Server callback for login / signup with the social network.
     */
    protected final LoginCallback<AccountResponse> authCallback = new LoginCallback<AccountResponse>() {

        @Override
        protected void onValidationError(ValidationErrorsResponse errors) {
            // The parent's validation handling runs first; an error keyed on email additionally
            // logs the EMAIL_EXISTS sign-up event.
            super.onValidationError(errors);

            Map<String, List<String>> errorMap = errors.errors;
            if (errorMap != null && errorMap.containsKey("email")) {
                logSignUpEvent(EventLabel.EMAIL_EXISTS);
            }
        }

        @Override
        protected void handleResponse(AccountResponse response, Response rawResponse) {
            super.handleResponse(response, rawResponse);
            onAuthSuccess(response);
        }

        @Override
        public void onRequestFinished(boolean success) {
            // Read before clearAllFlags, which zeroes them.
            final int finishedFlags = getConnectFlags();
            clearAllFlags();

            // On failure after an email check, the session manager's saved credential is deleted
            // when its client is connected. Every failure logs a FAIL event.
            if (!success) {
                if ((finishedFlags & FLAG_EMAIL_CHECK) != 0) {
                    if (sessionManager.isClientConnected()) {
                        sessionManager.deleteSavedCredential();
                    }
                }

                logSignUpEvent(EventLabel.FAIL);
            }

            // Whatever the outcome, the provider session used for this request is dropped: Google
            // if a server auth code was sent, otherwise Facebook when a token is current.
            if (googleEmail != null) {
                signOutGoogle();
            } else if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        }
    };

    private final CompletionTask.CompletionListener syncCallback = new CompletionTask.CompletionListener() {

        @Override
        public void onSuccess() {
            // newAccount is true when the email check flag was set as the sign-in succeeded.
            onGoogleSignUp(newAccount, promoCode);
        }

        @Override
        public void onFailure() {
            // On completion failure every flag is cleared and a generic toast is shown;
            // onGoogleSignUp is not called.
            showToast(getString(R.string.ui_authentication_genericFailure));
            clearAllFlags();
        }
    };

    /**
     * Applies the given {@code newValue} for all the given {@code mask}.
     * @param newValue the returned field will take all the properties for which {@code mask} is 1.
     * @param mask the flags to update.
     */
    private void updateConnectFlags(int newValue, int mask) {
        // mask            newValue        result
        // 0               -               current
        // 1               1               current | 1
        // 1               0               current & 0
        int result = (connectFlags & ~mask) | (newValue & mask);

        // XOR keeps only the bits that differ. E.g. current 0x1 with setFlags(0x4) gives result
        // 0x5 and changed 0x4; setting 0x4 again gives changed 0 and no callbacks.
        int changedFlags = result ^ connectFlags;

        connectFlags = result;

        // Notification happens only on a real change and after connectFlags is assigned, so
        // onFlagsChanged and isConnecting see the new value.
        if (changedFlags != 0) {
            updateItem(1312131, connectFlags != 0);

            onFlagsChanged(connectFlags);
        }
    }

    public int getConnectFlags() {
        return connectFlags;
    }

    public ApiClient getApi() {
        return api;
    }

    public RequestCorrelation getRequestBuilder() {
        return requestBuilder;
    }

    public final SmartLockHelper getSessionManager() {
        return sessionManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps fields such as the flags, the Google client and pending
        // callbacks across configuration changes. The saved state below covers the case where the
        // fragment is rebuilt.
        setRetainInstance(true);

        FragmentActivity activity = getActivity();

        // The application context serves lookups that do not depend on the current activity:
        // AppConfig in connectGoogleClient and the completion task in onAuthSuccess.
        appContext = activity.getApplicationContext();

        api = getAccount().getApiClient();
        requestBuilder = new RequestCorrelation(activity);

        sessionManager = new SmartLockHelper(activity);

        callbackManager = CallbackManager.Factory.create();
        // The Facebook callback is registered once here; handleFacebookResult forwards activity
        // results to this same callbackManager so they reach it.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);

        if (savedInstanceState != null) {
            // Restoring through setFlags ORs the saved bits into connectFlags and calls
            // onFlagsChanged if anything changed; a saved 0 changes nothing.
            setFlags(savedInstanceState.getInt("state:connectFlags"));
            // The key is written only for a non-null value, so when it is absent the session state
            // stays unknown.
            if (savedInstanceState.containsKey("state:googleHasSessionOnServer")) {
                googleHasSession = savedInstanceState.getBoolean("state:googleHasSessionOnServer");
            }
        }

        sessionManager.reset();
    }

    @Override
    public void onDetach() {
        // authCallback is paired with the current host activity: attached after super.onAttach and
        // detached before super.onDetach, because the retained fragment moves between activities.
        authCallback.detach();

        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        authCallback.attach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("state:connectFlags", connectFlags);
        if (this.googleHasSession != null) {
            outState.putBoolean("state:googleHasSessionOnServer", this.googleHasSession);
        }
    }

    /**
     * Called when the flags for this Fragment are changed.
     *
     * @param currentFlags the new flags.
     */
    protected abstract void onFlagsChanged(int currentFlags);

    /**
     * Called when the signup succeeded.
     *
     * @param newAccount True if the email check flag was set.
     * @param promoCode The promo for the signup, null if there is none.
     */
    protected abstract void onGoogleSignUp(boolean newAccount, PromoCode promoCode);

    protected void openWebUrl(String webUrl) {
        // requireActivity throws when the fragment is not attached.
        new CustomTabsIntent.Builder().build().launchUrl(requireActivity(), Uri.parse(webUrl));
    }

    protected void hideContent() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * @return {@code true} if this Fragment is processing a signup / login.
     */
    public boolean isConnecting() {
        return (connectFlags != 0);
    }

    /**
     * Checks if the Google Play services are available.
     *
     * @return false if the Google Play services are missing or disabled.
     */
    public boolean canUseGooglePlay() {
        // Only the missing and disabled codes return false; every other code, success included,
        // returns true.
        int version = PlayServicesUtils.getErrorCode(getActivity());
        // 1: SERVICE_MISSING, 3: SERVICE_DISABLED
        return version != 1
                && version != 3;
    }

    private void showToast(String string) {
        final FragmentActivity activity = getActivity();
        // Skipped when the fragment is detached or the message is null or empty, e.g. an exception
        // whose localized message is null.
        if (activity != null && !TextUtils.isEmpty(string)) {
            Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
        }
    }

    private void showError(Exception error) {
        // Every error routed here counts as a Facebook failure and clears only
        // FLAG_FACEBOOK_CONNECT.
        reportFailure(FLAG_FACEBOOK_CONNECT, error);
    }

    /**
     * Reports a Facebook failure with the given message.
     *
     * @param messageId The String resource identifier.
     */
    private void showErrorResource(int messageId) {
        showError(new Exception(getString(messageId)));
    }

    private void showContent() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void reportFailure(int flags, Exception error) {
        // Flags are cleared before any toast. A null error clears them silently, as
        // failWithException(null) does for a non-OK Google result.
        clearFlags(flags);
        if (error != null) {
            showToast(error.getLocalizedMessage());
        }
    }

    private void clearFlags(int flags) {
        updateConnectFlags(0, flags);
    }

    private void clearAllFlags() {
        clearFlags(FLAG_ALL);
    }

    /**
     * Sets the specified flags of this Fragment.
     *
     * @param flags {@link #FLAG_EMAIL_CHECK}, {@link #FLAG_FACEBOOK_CONNECT} or {@link #FLAG_GOOGLE_CONNECT}.
     */
    public void setFlags(int flags) {
        // Passing the same value as newValue and mask sets those bits and keeps the others, e.g.
        // current 0x1 with flags 0x4 gives 0x5.
        updateConnectFlags(flags, flags);
    }

    /**
     * Requests Facebook session with email permissions.
     * <p>
     * The result of this request is handled in this {@link #onActivityResult(int, int, Intent)}.
     */
    protected void requestFacebookPermissions(List<String> permissions) {
        // Repeated calls while a Facebook connect is in progress are ignored, as are calls while
        // detached.
        if ((connectFlags & FLAG_FACEBOOK_CONNECT) != 0) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        setFlags(FLAG_FACEBOOK_CONNECT);

        // Check if the user is already logged in with the email scope
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // The Facebook login dialog opens only when there is no current token or the token lacks
        // the email permission.
        if (accessToken == null || !accessToken.getPermissions().contains("email")) {
            LoginManager.getInstance().logInWithReadPermissions(this, permissions);
        }
    }

    protected void requestGoogleSignIn() {
        // Repeated calls while a Google connect is in progress are ignored.
        if ((connectFlags & FLAG_GOOGLE_CONNECT) != 0) {
            return;
        }

        setFlags(FLAG_GOOGLE_CONNECT);

        connectGoogleClient();
    }

    private void connectGoogleClient() {
        // A still-connected previous client is disconnected and dropped before the options are
        // rebuilt for the current googleHasSession state.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }

        String serverClientId = AppConfig.get(appContext).googleServerClientId;

        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Null requests an ID token for identifyGoogleAccount. FALSE requests a server auth code,
        // without forcing a refresh-token code, together with the email and profile scopes.
        if (googleHasSession == null) {
            builder.requestIdToken(serverClientId);
        } else if (Boolean.FALSE == googleHasSession) {
            builder.requestServerAuthCode(serverClientId, false);
            builder.requestScopes(EMAIL_SCOPE, PROFILE_SCOPE);
        } else {
            // The server already has a session
            return;
        }
        GoogleSignInOptions gso = builder.build();

        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(googleConnectionCallbacks)
                .addOnConnectionFailedListener(googleConnectionFailedCallback)
                .build();

        // The outcome arrives in googleConnectionCallbacks or googleConnectionFailedCallback.
        googleApiClient.connect();
    }

    /**
     * Handles the results of signup Facebook or logIn with Facebook.
     *
     * @see #requestFacebookPermissions(List)
     * @see #handleSignUpResult(int, int, Intent)
     * @return {@code true} if the result was handled by this method.
     */
    private boolean handleFacebookResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when the Facebook SDK claims the request code.
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handlers are tried in order: Facebook, Google, then the Smart Lock helper. The first to
        // claim the code wins, and only unclaimed codes reach super.
        if (handleFacebookResult(requestCode, resultCode, data)) {
            return;
        }

        if (handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (handleSignUpResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the results of the {@link #requestGoogleSignIn()}.
     *
     * @see #requestGoogleSignIn()
     * @return {@code true} if the result was handled by this method.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Both Google codes return true; a result other than RESULT_OK breaks out to
        // failWithException(null), which clears the Google flag without a toast.
        switch (requestCode) {
            case REQUEST_RESOLVE_GOOGLE:
                if (resultCode == Activity.RESULT_OK) {
                    // The connection problem was resolved, retry
                    connectGoogleClient();
                    return true;
                }
                break;
            case REQUEST_UPDATE_GOOGLE:
                if (resultCode == Activity.RESULT_OK) {

                    handleGoogleSignInResult(data);
                    return true;
                }
                break;
            default:
                return false;
        }

        failWithException(null);
        return true;
    }

    private void handleGoogleSignInResult(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            // The credential sent follows the same tri-state that chose the options. Null sends
            // the ID token to identifyGoogleAccount, FALSE sends the server auth code to
            // signInWithGoogle, and TRUE sends nothing.
            if (googleHasSession == null) {
                registerGoogleSession(account.getIdToken());
            } else if (Boolean.FALSE.equals(googleHasSession)) {
                loginWithGoogleToken(account.getServerAuthCode());
            }
        } else {
            failGoogleSignIn();
        }
    }

    private void failGoogleSignIn() {
        failWithException(new Exception(getString(R.string.ui_authentication_google_genericFailure)));
    }

    private void failWithException(Exception exception) {
        reportFailure(FLAG_GOOGLE_CONNECT, exception);
    }

    private void registerGoogleSession(String email) {
        // After connecting Google, register the connection to the server
        AuthRequest request = requestBuilder.applyCorrelation(AuthRequest.builder())
                .setGoogleToken(email)
                .build();

        api.identifyGoogleAccount(request).enqueue(accountCallback);
    }

    private void loginWithFacebook(String accessToken, String email) {
        FacebookLoginRequest request = requestBuilder.applyCorrelation(FacebookLoginRequest.builder())
                .setFacebookToken(accessToken)
                .setFacebookId(email)
                .build();

        // The login mode is stored on the shared authCallback before each enqueue, because
        // Facebook and Google use the same callback instance.
        authCallback.setLoginMode(LoginType.FACEBOOK);
        api.signInWithFacebook(request).enqueue(authCallback);
    }

    private void loginWithGoogleToken(String idToken) {
        // Stored before the request so that authCallback.onRequestFinished signs out of Google
        // rather than logging out of Facebook.
        googleEmail = idToken;

        GoogleLoginRequest request = requestBuilder.applyCorrelation(GoogleLoginRequest.builder())
                .setGoogleCode(idToken)
                .build();

        authCallback.setLoginMode(LoginType.GOOGLE);
        api.signInWithGoogle(request).enqueue(authCallback);
    }

    public boolean isValidEmail(String email) {
        final Pattern EMAIL_ADRESS_PATTERN = Pattern
                .compile("\\A[a-z0-9!#$%&'*+/=?^_\u2018{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_\u2018{|}~-]+)*@"
                        + "(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\z", Pattern.CASE_INSENSITIVE);

        // The pattern ignores case, so an address with uppercase letters matches too. A null email
        // throws.
        return EMAIL_ADRESS_PATTERN.matcher(email).matches();
    }

    private boolean handleSignUpResult(int requestCode, int resultCode, Intent data) {
        // Forward the result to the Smart Lock helper
        return sessionManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a server request to check the given email. If the server answers that the account has to be completed,
     * {@link #openWebUrl(String)} is called with the URL sent by the server.
     *
     * @param email The email that will be sent to the server.
     */
    public void signUpWithEmail(String email) {
        // This flag is what onAuthSuccess later reads to set newAccount.
        setFlags(FLAG_EMAIL_CHECK);

        // serverCallback clears all flags when the check finishes, whatever its outcome.
        getApi().checkSsoEmail(email).enqueue(serverCallback);
    }

    private void onAuthSuccess(AccountResponse response) {
        // Read now, on every sign-in path: onRequestFinished clears the flags before the account
        // completes.
        newAccount = (getConnectFlags() & FLAG_EMAIL_CHECK) != 0;
        final Context context = getContext();
        promoCode = new PromoCodeMapper(new ContextCurrencyFormatter(context), new ContextDateFormatter(context), new AndroidStringResolver(context)).call(response);
        // Completion runs as a task; syncCallback then either calls onGoogleSignUp or clears the
        // flags.
        new AccountCompletionTask(appContext, getAccount(), syncCallback).execute(response);

        // For a user in an organization, the entry whose id equals user.organizationId is found in
        // the list. Its name and uuid go into that user's preferences, and the account takes its
        // names from the stored values. With no match, values stored earlier for that user are
        // used.
        if(response.user.hasOrganization()){
            UserPreferences preferences = UserPreferences.getInstance(getContext(), response.user.id);
            for (int i = 0; i < response.getOrganizations().size(); i++) {
                if(Objects.equals(response.getOrganizations().get(i).id, response.user.organizationId)){
                    preferences.edit().putString("prefs:organizationName", response.getOrganizations().get(i).name).putString("prefs:organizationUuid", response.getOrganizations().get(i).uuid).apply();
                    break;
                }
            }

            getAccount().setNames(preferences.readString("prefs:organizationName"), preferences.readString("prefs:organizationUuid"));

        }

        // The correlation is cleared only on this success path; failure paths leave it in place.
        requestBuilder.clearCorrelation();
        logSignUpEvent(EventLabel.SUCCESS);
    }

    private void signOutGoogle() {
        // Sign-out needs a connected client. If onStop has already disconnected it, no sign-out is
        // attempted and googleEmail stays set.
        if (this.googleApiClient != null && this.googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(this.googleApiClient).setResultCallback(this.googleSignOutCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The reference is kept; the next connectGoogleClient that gets past its session check
        // builds a new client.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the helper created in onCreate; with the retained instance this runs only when
        // the fragment itself is destroyed.
        this.sessionManager.releaseClient();
    }

    private void logSignUpEvent(EventLabel label) {
        // The action depends on whether a promo has been mapped, so events logged before
        // onAuthSuccess use the without-promo action.
        EventAction action = promoCode != null ? EventAction.SIGN_UP_WITH_PROMO_CODE
                : EventAction.SIGN_UP_WIHOUT_PROMO_CODE;
        GoogleAnalyticsTracker.getInstance(getContext()).trackEventWithLabel(EventCategory.SIGN_UP, action, label);
    }
}
