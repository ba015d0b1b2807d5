/*
 * Login methods, each carrying a lowercase string value; token login uses SSO.
 */
package com.raldatra.android.feature.login

enum class LoginType(val value: String) {
    EMAIL("email"),
    FACEBOOK("facebook"),
    GOOGLE("google"),
    SSO("sso"),
    UNKNOWN("unknown")
}
