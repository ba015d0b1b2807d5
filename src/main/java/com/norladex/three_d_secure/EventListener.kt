/*
 * Declares the events of the authentication flows as interface methods with empty bodies, so an
 * implementation compiles while overriding any subset of them. A new event added the same way
 * leaves existing implementations unchanged. Near-identical names such as
 * onV1AuthenticationSucceeded and onV1AuthenticationSuccess are separate methods, so overriding
 * one does not receive calls made to the other.
 */
package com.norladex.three_d_secure

/**
 * Hooks the host app can use to follow the authentication flows (e.g. for analytics). Every
 * method does nothing unless overridden; [Default] overrides none.
 */
interface EventListener {
    fun onSuccess() {}
    fun onError() {}
    fun onCancel() {}
    fun onFinished() {}
    fun onAuthenticationSuccess() {}
    fun onAuthenticationFailure() {}
    fun onAuthenticationCancelled() {}
    fun onChallengeStarted() {}
    fun onCardinalChallengeStarted() {}
    fun onV1ChallengeStarted() {}
    fun onV1ChallengeComplete() {}
    fun onV1ChallengeFailed() {}
    fun onV1ChallengeAborted() {}
    fun onV2ChallengeStarted() {}
    fun onV2ChallengeComplete() {}
    fun onV1AuthenticationSucceeded() {}
    fun onV1AuthenticationSuccess() {}
    fun onV1AuthenticationFailed() {}
    fun onV1AuthenticationFailure() {}
    fun onV1AuthenticationCancelled() {}
    fun onV2AuthenticationSucceeded() {}
    fun onV2AuthenticationFailed() {}
    fun onV2AuthenticationCancelled() {}

    object Default : EventListener
}
