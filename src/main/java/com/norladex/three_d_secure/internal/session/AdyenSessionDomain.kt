/*
 * Sealed grouping of the two Adyen session variants beneath SessionDomain.
 */
package com.norladex.three_d_secure.internal.session

internal sealed class AdyenSessionDomain : SessionDomain()
