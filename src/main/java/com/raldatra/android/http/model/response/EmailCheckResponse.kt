/*
 * Gson model for an email check reply: whether only SSO sign-in is allowed, and which SAML URL
 * starts it.
 */
package com.raldatra.android.http.model.response

import com.google.gson.annotations.SerializedName

internal class EmailCheckResponse : BaseResponse() {

    @SerializedName("only_sso_signin")
    var onlySsoSignin = false

    @SerializedName("saml_init_url")
    var samlInitUrl: String? = null

    /**
     * Only these two fields count; fields inherited from BaseResponse are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmailCheckResponse) return false
        if (onlySsoSignin != other.onlySsoSignin) return false
        if (samlInitUrl != other.samlInitUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // A null URL hashes to 0, so false with no URL gives 1237 * 31 = 38347.
        return onlySsoSignin.hashCode() * 31 + samlInitUrl.hashCode()
    }

    override fun toString(): String {
        return "CheckSSOResponse(onlySSOSignin=$onlySsoSignin, url=$samlInitUrl)"
    }

}
