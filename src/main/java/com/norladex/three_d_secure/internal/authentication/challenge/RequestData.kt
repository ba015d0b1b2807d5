package com.norladex.three_d_secure.internal.authentication.challenge

/**
 * Internal interface used to group all the request data for types without a common interface
 */
internal interface RequestData
