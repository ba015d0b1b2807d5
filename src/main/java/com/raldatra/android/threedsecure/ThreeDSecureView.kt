/*
 * Screen callbacks driven by the 3-D Secure presenter: loading first, then one outcome.
 */
package com.raldatra.android.threedsecure

import com.norladex.three_d_secure.ThreeDSecureException

interface ThreeDSecureView {

  fun showLoading()

  fun onSuccess()

  fun onError(cause: ThreeDSecureException)

  fun onCancelled()
}
