/*
 * Lists the special-feature permissions a pro user can hold, each tied to its JSON name.
 * PERMISSIONS_LIST_TYPE keeps the full List<ProPermission> type that Gson needs to parse a
 * permission list.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Permissions of Pro Users related to special features.
 */
public enum ProPermission {

    @SerializedName("pro_access_peers")
    ACCESS_PEERS,
    @SerializedName("pro_disable_passenger_creation")
    DISABLE_PASSENGER_CREATION,
    @SerializedName("pro_disable_purchases")
    DISABLE_PURCHASES,
    @SerializedName("pro_request_for_purchases")
    REQUEST_FOR_PURCHASES,
    @SerializedName("pro_validate_purchases")
    VALIDATE_PURCHASES;

    public static final Type PERMISSIONS_LIST_TYPE = new TypeToken<List<ProPermission>>() {
    }.getType();
}
