/*
 * Turns a Retrofit Response into a Result that carries the HTTP code and either a value, a string
 * resource ID or a parsed error body. toResult chooses the case: a null response gives the
 * no-network message with code 0, a successful response gives its body, a client-error code tries
 * to read the error JSON in several shapes, and anything else gives the server-error message.
 * Callers check isSuccessful, then read value or getErrorMessages.
 */
package com.raldatra.android.http;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.http.model.response.ErrorCodeResponse;
import com.raldatra.android.http.model.response.ResponseErrors;
import com.raldatra.android.http.model.response.ServerErrorResponse;
import com.raldatra.android.http.model.response.ValidationErrorsResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class ResponseMapper {
    /**
     * Each factory sets at most one of value, stringResId and error; a stringResId of 0 means no
     * resource.
     */
    public static final class Result<T> {
        public final ResponseErrors error;
        public final int httpCode;
        public final int stringResId;
        public final T value;

        private Result(final T value, final int stringResId, final ResponseErrors error, final int httpCode) {
            this.value = value;
            this.stringResId = stringResId;
            this.error = error;
            this.httpCode = httpCode;
        }

        public static <T> Result<T> errorWithStringRes(final int stringResId, final int httpCode) {
            return new Result<T>(null, stringResId, null, httpCode);
        }

        public static <T> Result<T> errorWithBody(final ResponseErrors body, final int httpCode) {
            return new Result<T>(null, 0, body, httpCode);
        }

        public static <T> Result<T> success(final T value, final int httpCode) {
            return new Result<T>(value, 0, null, httpCode);
        }

        /**
         * A string resource wins over an error body; a successful result returns null.
         */
        public List<String> getErrorMessages(Context context) {
            final List<String> errors;
            if (stringResId != 0) {
                errors = new ArrayList<>();
                errors.add(context.getString(stringResId));
            } else if (error != null) {
                errors = error.getMessages();
            } else {
                errors = null;
            }

            return errors;
        }

        public boolean isSuccessful() {
            // Success depends only on the absence of errors, so a successful response with an
            // empty body counts as success with a null value.
            return stringResId == 0 && error == null;
        }
    }

    /**
     * A null string gives null; malformed JSON makes Gson throw a runtime exception, which every
     * caller here catches.
     */
    private static <E> E parseError(final String errorJson, final Class<E> type) {
        if (errorJson == null) {
            return null;
        }

        return JsonConverterFactory.GSON.fromJson(errorJson, type);
    }

    public static <T> Result<T> toResult(final Response<T> response) {
        if (response == null) {
            return Result.errorWithStringRes(R.string.ui_errors_http_noNetwork, 0);
        }

        final int statusCode = response.code();
        if (response.isSuccessful()) {
            try {
                return Result.success(response.body(), statusCode);
            } catch (RuntimeException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return Result.errorWithStringRes(R.string.ui_errors_http_generic, statusCode);
            }
        } else if (HttpStatusCodes.isClientError(statusCode)) {
            try {
                final ResponseBody errorBody = response.errorBody();
                if (errorBody == null) {
                    return Result.errorWithStringRes(R.string.ui_errors_http_generic, statusCode);
                }

                // string reads the whole body once; a read failure throws the IOException handled
                // at the end.
                final String error = errorBody.string();
                ResponseErrors body = null;
                // A 422 is only read as validation errors; if parsing fails or gives null, the
                // generic message is used.
                if (statusCode == 422) {
                    try {
                        body = parseError(error, ValidationErrorsResponse.class);
                    } catch (RuntimeException ignored) {
                    }

                    if (body != null) {
                        return Result.errorWithBody(body, statusCode);
                    } else {
                        return Result.errorWithStringRes(R.string.ui_errors_http_generic, statusCode);
                    }
                } else if (statusCode == 401) {
                    // A 401 always maps to the authentication message, whatever the body says.
                    return Result.errorWithStringRes(R.string.ui_authentication_genericFailure, statusCode);
                }

                try {
                    body = parseError(error, ErrorCodeResponse.class);
                } catch (RuntimeException ignored) {
                }

                // Other client errors try the error-code shape first and the server-error shape
                // next; for example, a 404 body that parses as ErrorCodeResponse with no errors is
                // parsed again as ServerErrorResponse, and if that also has none the generic
                // message is returned.
                if (body == null || !body.hasErrors()) {
                    try {
                        body = parseError(error, ServerErrorResponse.class);
                    } catch (RuntimeException ignored) {
                    }
                }

                if (body != null && body.hasErrors()) {
                    return Result.errorWithBody(body, statusCode);
                } else {
                    return Result.errorWithStringRes(R.string.ui_errors_http_generic, statusCode);
                }
            } catch (IOException e) {
                return Result.errorWithStringRes(R.string.ui_errors_http_generic, statusCode);
            }
        } else {
            // Codes that are neither successful nor client errors, such as 500, get the
            // server-error message.
            return Result.errorWithStringRes(R.string.ui_errors_http_server, statusCode);
        }
    }

}
