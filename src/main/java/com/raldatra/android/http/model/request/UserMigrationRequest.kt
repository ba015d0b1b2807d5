/*
 * Request body that Gson writes as a JSON object with one auth_token field.
 */
package com.raldatra.android.http.model.request

import com.google.gson.annotations.SerializedName

data class UserMigrationRequest(
    @SerializedName("auth_token")
    val authToken: String
)
