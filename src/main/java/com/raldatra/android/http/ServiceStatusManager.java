/*
 * Tracks a service status reported as "OK" or "KO" and turns it into a warning message for the UI.
 * On "KO" it fetches incidents through the reporting account's API client, takes the first
 * incident's message, link and colors, stores them and sends a local broadcast when the message or
 * link changed; "OK" or a locale change clears them and cancels the fetch. One process-wide
 * instance guards its fields with its own monitor, which updates and getters both take.
 */
package com.raldatra.android.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raldatra.android.R;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.IncidentsResponse;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.ObjectUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceStatusManager {

    private static final String TAG = Logger.truncateTag("ServiceStatusManager");

    private static ServiceStatusManager instance;

    private final Context context;

    private Locale locale;
    /**
     * Starts as "OK", so an "OK" header before any "KO" changes nothing.
     */
    private String status = "OK";
    /**
     * Holds the incidents request; it is not cleared when the callback runs, only by "OK" or a
     * locale change, so at most one fetch is made per "KO" period.
     */
    private Call<IncidentsResponse> call;

    private String message;
    private String link;
    private String fontColor;
    private String bgColor;

    private final Callback<IncidentsResponse> statusCallback = new Callback<IncidentsResponse>() {
        @Override
        public void onFailure(Call<IncidentsResponse> call, Throwable t) {
            // A canceled fetch is ignored so a late result can't bring back a message that "OK"
            // already cleared.
            if (call.isCanceled()) {
                return;
            }

            // A network failure shows the default incident message via an empty list; other errors
            // leave the state as it was.
            if (t instanceof IOException) {
                applyStatus(Collections.<IncidentsResponse.Incident>emptyList());
            }
        }

        @Override
        public void onResponse(Call<IncidentsResponse> call, Response<IncidentsResponse> response) {
            if (call.isCanceled()) {
                return;
            }

            // Unsuccessful responses are ignored; a successful one is assumed to carry a body.
            if (response.isSuccessful()) {
                applyStatus(response.body().incidents);
            }
        }
    };

    public static ServiceStatusManager getInstance(Context context) {
        synchronized (ServiceStatusManager.class) {
            if (instance == null) {
                instance = new ServiceStatusManager(context);
            }

            return instance;
        }
    }

    private ServiceStatusManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Sends an in-process broadcast whose extras are the new values; after a clear all four extras
     * are null.
     */
    private void broadcastStatus(String message, String link, String fontColor, String bgColor) {
        Logger.logDebug(TAG, "Service status changed. message=" + message + " link=" + link);

        synchronized (this) {
            Intent intent = new Intent("com.raldatra.android.action.SERVICE_STATUS_CHANGED")
                    .putExtra("com.raldatra.android.extra.STATUS_MESSAGE", message)
                    .putExtra("com.raldatra.android.extra.STATUS_LINK", link)
                    .putExtra("com.raldatra.android.extra.FONT_COLOR", fontColor)
                    .putExtra("com.raldatra.android.extra.BG_COLOR", bgColor);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(intent);

        }
    }

    private void applyStatus(List<IncidentsResponse.Incident> incidents) {
        String message = null;
        String link = null;
        String fontColor = null;
        String bgColor = null;
        // A null list clears everything, while a non-null list always yields a message: an empty
        // list gives the default string with link null, and a first incident with message "" and
        // link "x" gives the default string with link "x".
        if (incidents != null) {
            if (!incidents.isEmpty()) {
                final IncidentsResponse.Incident incident = incidents.get(0);
                message = incident.message;
                link = incident.link;
                fontColor = incident.foregroundColor;
                bgColor = incident.backgroundColor;
            }
            if (TextUtils.isEmpty(message)) {
                message = context.getString(R.string.ui_errors_defaultIncident);
            }
        }

        updateStatus(message, link, fontColor, bgColor);
    }

    private void updateStatus(String message, String link, String fontColor, String bgColor) {
        synchronized (this) {
            // Only a change in message or link counts; new colors with the same message and link
            // are neither stored nor broadcast.
            if (!ObjectUtils.equalsNullable(message, this.message) || !ObjectUtils.equalsNullable(link, this.link)) {

                this.message = message;
                this.link = link;
                this.fontColor = fontColor;
                this.bgColor = bgColor;

                broadcastStatus(message, link, fontColor, bgColor);

            }
        }
    }

    /**
     * Getters lock the same monitor as updateStatus, so they never see a half-written set of
     * fields.
     */
    public String getBgColor() {
        synchronized (this) {
            return bgColor;
        }
    }

    public String getFontColor() {
        synchronized (this) {
            return fontColor;
        }
    }

    public String getLink() {
        synchronized (this) {
            return link;
        }
    }

    public String getMessage() {
        synchronized (this) {
            return message;
        }
    }

    /**
     * Sets the warning directly without fetching incidents, using the same change check as fetched
     * results.
     */
    public void setStatus(String message, String link, String fontColor, String bgColor) {
        updateStatus(message, link, fontColor, bgColor);
    }

    public void handleStatus(final String status, final Account2 account) {
        synchronized (this) {
            // The locale is captured on the first status, so the first call never counts as a
            // locale change.
            if (locale == null) {
                locale = LocaleUtils.getCurrentLocale(context);
            }

            Locale currentLocale = LocaleUtils.getCurrentLocale(context);
            if (!locale.equals(currentLocale)) {
                locale = currentLocale;
                // Resetting to "OK" here means a "KO" in the same call is seen as new and starts a
                // fetch in the new locale.
                this.status = "OK";

                // Clear the message; messages for the new locale are fetched on the next KO status.
                applyStatus(null);

                if (call != null) {
                    call.cancel();
                    call = null;
                }
            }

            if (!ObjectUtils.equalsNullable(status, this.status)) {
                // Values other than "OK" and "KO" are ignored and do not change the stored status.
                switch (status) {
                    case "OK":
                        this.status = "OK";

                        // Remove the warning message.
                        applyStatus(null);

                        if (call != null) {
                            call.cancel();
                            call = null;
                        }
                        break;
                    case "KO":
                        this.status = "KO";
                        if (call == null) {
                            call = account.getApiClient().getIncidents();
                            call.enqueue(statusCallback);
                        }
                        break;
                }
            }
        }
    }
}
