/*
 * Holds the server's incident list. Each incident has an id, message text, a link, and foreground
 * and background colours kept as the raw strings sent.
 */
package com.raldatra.android.http.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class IncidentsResponse extends BaseResponse {

    @SerializedName("incidents")
    public List<Incident> incidents;

    public static final class Incident {
        @SerializedName("id")
        public String id;
        @SerializedName("message")
        public String message;
        @SerializedName("link")
        public String link;
        @SerializedName("foreground_color")
        public String foregroundColor;
        @SerializedName("background_color")
        public String backgroundColor;
    }

}
