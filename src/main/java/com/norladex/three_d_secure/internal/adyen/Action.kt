/*
 * Gson-mapped action payload; each property is read from the JSON key named in its SerializedName
 * annotation.
 */
package com.norladex.three_d_secure.internal.adyen

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equality and copy cover all six fields.
 */
internal data class Action(
    @SerializedName(value = "token") val token: String,
    @SerializedName(value = "paymentData") val paymentData: String,
    @SerializedName(value = "authorisationToken") val authorisationToken: String,
    @SerializedName(value = "type") val type: String,
    @SerializedName(value = "subtype") val subtype: String,
    @SerializedName(value = "paymentMethodType") val paymentMethodType: String,
)
