/*
 * Environment the SDK is configured for; the builder defaults to production.
 */
package com.norladex.three_d_secure

enum class Environment {
    PRODUCTION,
    STAGING
}
