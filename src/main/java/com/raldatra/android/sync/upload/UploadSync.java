/*
 * Drives upload syncing for one table. sync queries the account's rows that match the subclass
 * selection, sends one request per row through buildRequest, and hands the ids of rows whose
 * response succeeded to onSynced. handleErrorResponse classifies failures: it updates the
 * SyncResult counters, counts 400 responses as conflicts, and derives a user-facing message for
 * onElementFailed. conflictCount is instance state that is reset at the start of each sync call
 * and returned at its end.
 */
package com.raldatra.android.sync.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.raldatra.android.R;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.HttpStatusCodes;
import com.raldatra.android.http.JsonConverterFactory;
import com.raldatra.android.http.model.response.ErrorCodeResponse;
import com.raldatra.android.http.model.response.ValidationErrorsResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.util.Logger;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class UploadSync {
    private static final String TAG = Logger.truncateTag("UploadSync");
    protected final Account2 account;
    protected final ApiClient httpClient;
    protected final String[] projection;
    protected final String keyColumn;
    protected final String elementIdColumn;
    protected final ContentResolver resolver;
    protected final HttpFileCache cache;
    protected final Resources resources;
    protected final Uri uri;

    /**
     * Number of 400 responses seen in the current sync call; it is reset to zero at the start of
     * each call.
     */
    protected int conflictCount;

    protected UploadSync(Context context, Account2 account, Uri uri, String[] projection, String elementIdColumn,
            String keyColumn) {
        this.account = account;

        httpClient = account.getApiClient();
        this.elementIdColumn = elementIdColumn;
        cache = new HttpFileCache(context);
        this.projection = projection;

        resolver = context.getContentResolver();
        resources = context.getResources();
        this.uri = uri;
        this.keyColumn = keyColumn;
    }

    public int sync(SyncResult syncResult) {
        conflictCount = 0;
        // Rows are limited to those that match getSelection and whose keyColumn equals the
        // account's user id.
        Cursor cursor = queryElement(account.getUserId());
        if (CursorUtils2.hasRows(cursor)) {
            List<String> elementIdsToDelete = new ArrayList<>(cursor.getCount());
            // The id column is looked up by name, so it must be in the projection; otherwise
            // getColumnIndex returns -1 and getString fails.
            int elementId = cursor.getColumnIndex(elementIdColumn);
            // The loop reads the current row before moving, so it relies on the cursor already
            // sitting on the first row after hasRows.
            do {
                String id = cursor.getString(elementId);
                Response response;
                try {
                    response = buildRequest(cursor, syncResult);
                } catch (IOException e) {
                    Logger.logError(TAG, "An error occurred while upload syncing element with id" + id);
                    String errorMessage = handleErrorResponse(null, syncResult);
                    if (errorMessage != null) {
                        onElementFailed(id, errorMessage);
                    }
                    continue;
                } catch (Throwable e) {
                    Logger.logError(TAG, "An error occurred while upload syncing element with id" + id);
                    String errorMessage = handleErrorResponse(null, syncResult);
                    if (errorMessage != null) {
                        onElementFailed(id, errorMessage);
                    }
                    throw e;
                }
                // Only a 2xx response marks the row as synced; a null or unsuccessful response
                // goes through error handling and the row is not added to the list.
                if (response != null && response.isSuccessful()) {
                    elementIdsToDelete.add(id);
                } else {
                    Logger.logError(TAG, "An error occurred while upload syncing element with id" + id);
                    String errorMessage = handleErrorResponse(response, syncResult);
                    if (errorMessage != null) {
                        onElementFailed(id, errorMessage);
                    }
                }
            } while (cursor.moveToNext());
            // Runs only when the query returned rows, and possibly with an empty list if every
            // request failed.
            onSynced(elementIdsToDelete, syncResult);
        }
        CursorUtils2.closeCursor(cursor);
        return conflictCount;
    }

    protected abstract String getSelection();

    protected abstract void onElementFailed(String elementId, String message);

    protected abstract void onSynced(List<String> elementIds, SyncResult syncResult);

    protected abstract Response buildRequest(Cursor cursor, SyncResult syncResult) throws IOException;

    private static <E> E fromJson(String json, Class<E> clazz) {
        if (json == null) {
            return null;
        }
        return JsonConverterFactory.GSON.fromJson(json, clazz);
    }

    /**
     * Null response: numIoExceptions grows and null is returned. A 4xx status produces a message,
     * except 400, which counts a conflict and yields null. Any other status, such as 500, changes
     * no counter and yields null.
     */
    private String handleErrorResponse(Response response, SyncResult syncResult) {
        if (response == null) {
            syncResult.stats.numIoExceptions++;
            return null;
        }
        String errorMessage = null;
        int statusCode = response.code();

        if (HttpStatusCodes.isClientError(statusCode)) {
            switch (statusCode) {
                case 400:
                    // a bad request is counted as a conflict
                    syncResult.stats.numConflictDetectedExceptions++;
                    // Besides the SyncResult counter, 400 adds to the conflictCount that sync
                    // returns, and it produces no message.
                    conflictCount++;
                    break;
                case 422:
                    // A 422 body is parsed as validation errors and its first listed message is
                    // used; an unreadable or unparsable body falls back to the generic string.
                    try {
                        ResponseBody body = response.errorBody();
                        if (body == null) {
                            errorMessage = resources.getString(R.string.ui_errors_http_generic);
                        } else {
                            ValidationErrorsResponse errors = null;
                            // The body is read once into a string, since an OkHttp ResponseBody
                            // can be consumed only once.
                            String bodyStr = body.string();
                            try {
                                // Malformed JSON makes Gson throw a RuntimeException, which is
                                // swallowed so that the generic message is used instead.
                                errors = fromJson(bodyStr, ValidationErrorsResponse.class);
                            } catch (RuntimeException e) {
                                /* Nothing to see here */
                            }
                            if (errors == null) {
                                errorMessage = resources.getString(R.string.ui_errors_http_generic);
                            } else {
                                // This can still be null when no field has a non-empty error list,
                                // in which case onElementFailed is skipped.
                                errorMessage = firstErrorMessage(errors);
                            }
                        }
                    } catch (IOException e) {
                        errorMessage = resources.getString(R.string.ui_errors_http_generic);
                    }
                    break;
                // Other 4xx codes, for example 404, are parsed as an ErrorCodeResponse, and its
                // error text is used when it is non-empty.
                default: {
                    try {
                        ResponseBody body = response.errorBody();
                        if (body == null) {
                            errorMessage = resources.getString(R.string.ui_errors_http_generic);
                        } else {
                            ErrorCodeResponse errors = null;
                            String bodyStr = body.string();
                            try {
                                errors = fromJson(bodyStr, ErrorCodeResponse.class);
                            } catch (RuntimeException e) {
                                /* Nothing to see here */
                            }
                            if (errors == null || TextUtils.isEmpty(errors.error)) {
                                errorMessage = resources.getString(R.string.ui_errors_http_generic);
                            } else {
                                errorMessage = errors.error;
                            }
                        }
                    } catch (IOException e) {
                        errorMessage = resources.getString(R.string.ui_errors_http_generic);
                    }
                }
            }
        }
        return errorMessage;
    }

    private Cursor queryElement(String userId) {
        // Joins the subclass selection with "keyColumn = ?", whose single argument is the
        // account's user id.
        String selection = SqlHelper.and(getSelection(), keyColumn + " = ?");
        return resolver.query(uri, projection, selection, new String[] { userId }, null);
    }

    /**
     * Returns the first message of the first field, in map iteration order, whose list is
     * non-empty; null entries and null or empty lists are skipped.
     */
    private String firstErrorMessage(ValidationErrorsResponse errors) {
        if (errors.errors != null) {
            for (Map.Entry<String, List<String>> entry : errors.errors.entrySet()) {
                if (entry != null) {
                    List<String> errorList = entry.getValue();
                    if (errorList != null && errorList.size() > 0) {
                        return errorList.get(0);
                    }
                }
            }
        }
        return null;
    }
}
