package com.norladex.three_d_secure.internal.adyen.frictionless

// Implemented by the V1 and V2 authentication request bodies.
internal interface FrictionlessRequest
