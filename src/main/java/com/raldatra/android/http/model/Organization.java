/*
 * Writes an organization to a database row with organization_-prefixed columns; Gson fills its
 * other fields from JSON. The management information list is stored as JSON text. The messages are
 * not written to the row.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;

import com.raldatra.android.http.ApiClient;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An organization.
 */
public class Organization extends BaseModel implements ContentValuesSource {
    @SerializedName("management_information")
    public List<FormField> managementInformation;

    @SerializedName("messages")
    public List<OrganizationMessage> messages;

    @SerializedName("name")
    public String name;

    @SerializedName("uuid")
    public String uuid;

    /**
     * The user this organization belongs to.
     */
    public String userId;

    @Override
    public ContentValues toContentValues(boolean withPrimaryKey) {
        ContentValues row = new ContentValues();
        row.put("organization_id", id);
        row.put("organization_uuid", uuid);
        row.put("organization_name", name);
        row.put("organization_user_id", userId);
        // The whole FormField list goes into one text column as JSON.
        row.put("organization_management_information", ApiClient.JsonParser.toJson(managementInformation));
        return row;
    }

    /**
     * A plain holder filled by Gson. The colors arrive as strings and are not parsed here.
     */
    public static final class OrganizationMessage {
        @SerializedName("link")             public String link;
        @SerializedName("message")          public String message;
        @SerializedName("type")             public String type;
        @SerializedName("foreground_color") public String foregroundColor;
        @SerializedName("background_color") public String backgroundColor;
    }
}
