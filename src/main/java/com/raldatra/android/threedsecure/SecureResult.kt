package com.raldatra.android.threedsecure

import com.norladex.three_d_secure.ThreeDSecureException

/**
 * Session result.
 */
sealed class SecureResult {
  /**
   * Session failed.
   */
  data class Error(val cause: ThreeDSecureException) : SecureResult()

  /**
   * Session cancelled.
   */
  object Cancelled : SecureResult()

  /**
   * Successful challenge.
   */
  object Success : SecureResult()
}
