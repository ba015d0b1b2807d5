/*
 * Base Retrofit callback that routes each outcome to the subclass and to the attached screen.
 * Success goes to handleResponse and then onRequestFinished(true); failures and non-2xx responses
 * go through handleError, which picks a message by cause and status code, lets the shouldShow
 * hooks veto it, shows it as a toast and always ends with onRequestFinished(false). A canceled
 * call triggers neither. UI work needs attach with a BaseActivity; after detach, messages and
 * navigation are skipped but the application references stay.
 */
package com.raldatra.android.http.callback;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.raldatra.android.AuthenticatorActivity;
import com.raldatra.android.R;
import com.raldatra.android.SearchActivity;
import com.raldatra.android.SearchResultFragment;
import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.http.HttpStatusCodes;
import com.raldatra.android.http.JsonConverterFactory;
import com.raldatra.android.http.model.response.ErrorCodeResponse;
import com.raldatra.android.http.model.response.ResponseErrors;
import com.raldatra.android.http.model.response.ServerErrorResponse;
import com.raldatra.android.http.model.response.ValidationErrorsResponse;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {
    private Context context;
    private Activity activity;
    private AccountChangeListener app;

    /**
     * Event handler that's called when a response is successful.
     *
     * @param response The API response, it can be null.
     * @param raw      The retrofit response.
     */
    protected abstract void handleResponse(T response, Response raw);

    /**
     * Event handler that's called when a response has ended.
     *
     * @param success {@code true} if the response has been successfully handled, {@code false} otherwise.
     */
    protected abstract void onRequestFinished(boolean success);

    /**
     * The API returned a generic validation error.
     */
    protected void onValidationError(ValidationErrorsResponse response) {
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        // A canceled call ends silently: onRequestFinished is not called either.
        if (!call.isCanceled()) {
            handleException(t);
        }
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (call.isCanceled()) {
            return;
        }

        if (response == null || !response.isSuccessful()) {
            handleErrorResponse(response);
            return;
        }

        // finally reports success even if handleResponse throws; the exception still propagates to
        // the caller.
        try {
            final T body = response.body();
            handleResponse(body, response);
        } finally {
            onRequestFinished(true);
        }
    }

    private void handleErrorCode(String errorCode) {
        if (errorCode == null) {
            return;
        }

        // Only these no-results codes and the regional-carrier prefixes reset the search screen;
        // e.g. "no_results_italian_regional_carriers_x" matches, and any other code does nothing
        // here.
        switch (errorCode) {
            case "no_results":
            case "no_results_annual_service":
            case "no_results_premature_db":
            case "no_results_premature_renfe":
            case "no_results_premature_sncf":
            case "no_results_roundtrip_fare":
            case "no_results_stif":
            case "tgv_max_booking_horizon":
            case "tgv_max_incompatible_journey":
            case "tgv_max_search_not_possible":
                resetSearchResults();
                break;

            default:
                if (errorCode.startsWith("no_results_italian_regional_carrier_part_") ||
                        errorCode.startsWith("no_results_italian_regional_carrier_part_") ||
                        errorCode.startsWith("no_results_italian_regional_carriers_")
                ) {
                    resetSearchResults();
                }
                break;
        }
    }

    private <E> E parseBody(String body, Class<E> type) {
        if (body == null) {
            return null;
        }

        return JsonConverterFactory.GSON.fromJson(body, type);
    }

    /**
     * Called with either a response or a throwable; when both are null, as when onResponse gets a
     * null response, the generic message is shown.
     */
    private void handleError(Response<T> response, Throwable t) {
        try {
            if (response == null) {
                if (t == null) {
                    if (shouldShowGenericError()) {
                        showError(R.string.ui_errors_http_generic);
                    }
                    return;
                }

                // Try to be as specific as possible.
                if (t instanceof IOException) {
                    // An IOException gets the no-network message and any other throwable the
                    // generic one.
                    if (shouldShowNetworkError((IOException) t)) {
                        showError(R.string.ui_errors_http_noNetwork);
                    }
                } else if (shouldShowGenericError()) {
                    showError(R.string.ui_errors_http_generic);
                }
                return;
            }

            final int responseCode = response.code();
            if (HttpStatusCodes.isClientError(responseCode)) {

                ResponseBody body = response.errorBody();
                if (body != null) {

                    // The error body can be read only once, so its text is kept and reused for
                    // each parse attempt below.
                    String bodyText = body.string();

                    // 422 is parsed as validation errors; a body that fails to parse falls back to
                    // the generic message.
                    if (responseCode == 422) {
                        ValidationErrorsResponse validationErrors;

                        try {
                            // This endpoint returns a 422 status code.
                            validationErrors = parseBody(bodyText, ValidationErrorsResponse.class);
                        } catch (RuntimeException e) {
                            validationErrors = null;
                        }

                        if (validationErrors != null) {
                            onValidationError(validationErrors);

                            if (shouldShowValidationMessage(validationErrors, response)) {
                                showToast(validationErrors.firstError());
                            }
                        } else if (shouldShowGenericError()) {
                            showError(R.string.ui_errors_http_generic);
                        }
                    } else if (responseCode == 401) {
                        // For 401 the message can be vetoed, but the login screen is still
                        // requested either way.
                        if (shouldShowAuthError(response)) {
                            showError(R.string.ui_authentication_genericFailure);
                        }

                        startAuthenticator();
                    } else {
                        ResponseErrors errors = null;

                        try {
                            // Other 4xx bodies are tried first as an error-code response, then, if
                            // that yields no errors, as a server error response.
                            errors = parseBody(bodyText, ErrorCodeResponse.class);
                        } catch (RuntimeException e) {
                            // The body doesn't match this error response.
                        }

                        if (errors == null || !errors.hasErrors()) {
                            try {
                                errors = parseBody(bodyText, ServerErrorResponse.class);
                            } catch (RuntimeException e) {
                                // The body doesn't match this error response.
                            }
                        }

                        if (errors != null && errors.hasErrors()) {
                            // Only an error-code body can reset search results, and that happens
                            // before the toast: a 404 with code "no_results" triggers
                            // resetSearchResults and then shows its first error.
                            if (errors instanceof ErrorCodeResponse) {
                                handleErrorCode(((ErrorCodeResponse) errors).code);
                            }

                            if (shouldShowApiError(errors, response)) {
                                showToast(errors.firstError());
                            }
                        } else {
                            if (shouldShowGenericError()) {
                                showError(R.string.ui_errors_http_generic);
                            }
                        }
                    }

                } else {
                    if (shouldShowGenericError()) {
                        showError(R.string.ui_errors_http_generic);
                    }
                }
            } else {
                // Any failure status outside 400–499, such as 500, gets the server error message.
                if (shouldShowGenericError()) {
                    showError(R.string.ui_errors_http_server);
                }
            }
        } catch (IOException e) {
            if (shouldShowGenericError()) {
                showError(R.string.ui_errors_http_generic);
            }
        } finally {
            // Runs on every error path, including the early returns.
            onRequestFinished(false);
        }
    }

    /**
     * The client has not been authenticated (yet). You need to log in.
     */
    private void startAuthenticator() {
        // Nothing happens when detached or already on the login screen, so a 401 there does not
        // open another one; the cast is backed by the check in attach.
        if (activity != null && !(activity instanceof AuthenticatorActivity)) {
            BaseActivity baseActivity = (BaseActivity) activity;

            if (baseActivity.shouldRequestAuthentication()) {
                activity.startActivityForResult(baseActivity.getAuthenticationIntent(), 31204);
            }
        }
    }

    /**
     * The shouldShow hooks all default to true; subclasses override them to silence one kind of
     * message without changing the rest of the handling.
     */
    protected boolean shouldShowGenericError() {
        return true;
    }

    protected boolean shouldShowValidationMessage(ValidationErrorsResponse error, Response response) {
        return true;
    }

    protected boolean shouldShowNetworkError(IOException exception) {
        return true;
    }

    protected boolean shouldShowApiError(ResponseErrors error, Response response) {
        return true;
    }

    protected boolean shouldShowAuthError(Response response) {
        return true;
    }

    /**
     * Overriding either entry point bypasses handleError, including its onRequestFinished(false).
     */
    protected void handleErrorResponse(Response<T> response) {
        handleError(response, null);
    }

    protected void handleException(Throwable exception) {
        handleError(null, exception);
    }

    /**
     * Both message methods do nothing while detached.
     */
    public final void showError(int messageResId) {
        if (activity != null) {
            showToast(activity.getString(messageResId));
        }
    }

    public void showToast(String message) {
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Notifies the search results screen that no results were found.
     */
    public void resetSearchResults() {
        if (activity == null) {
            return;
        }

        // Assumes the attached activity is a SearchActivity whenever a no-results code arrives; a
        // missing result fragment skips tracking.
        SearchActivity searchActivity = (SearchActivity) activity;
        SearchResultFragment searchFragment = searchActivity.getResultFragment();

        if (searchFragment == null) {
            return;
        }

        searchFragment.trackNullSearch();
    }

    public void attach(Activity activity) {
        // Rejects any activity that is not a BaseActivity, which startAuthenticator relies on; the
        // application context must implement AccountChangeListener for the cast below.
        if (!(activity instanceof BaseActivity)) {
            throw new ClassCastException("The activity must implements " + BaseActivity.class.getName());
        }

        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.app = (AccountChangeListener) context;
    }

    public void detach() {
        // Only the activity is dropped; context and app stay set, so getApp and
        // getApplicationContext keep working after detach.
        activity = null;
    }

    public AccountChangeListener getApp() {
        return app;
    }

    public Context getApplicationContext() {
        return context;
    }
}
