/*
 * Sealed root of every session variant a session response converts into.
 */
package com.norladex.three_d_secure.internal.session

internal sealed class SessionDomain
