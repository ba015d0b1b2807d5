package com.raldatra.android.threedsecure

import android.app.Activity
import com.norladex.three_d_secure.CancellationHandler

class SecurePaymentPresenter(
    private val securePaymentView: ThreeDSecureView,
    private val threeDSecureFactory: ThreeDSecureLauncher.Builder) {

  /**
   * Non-null only while a session is running. Results that arrive after it is cleared are ignored.
   */
  private var session: CancellationHandler? = null

  /**
   * Starts launching the 3DS SDK.
   *
   * @param verificationUrl The challenge verification URL
   * @param activity The activity hosting the challenge
   */
  fun startVerification(verificationUrl: String, activity: Activity) {
    securePaymentView.showLoading()
    // A new launcher is built for each verification.
    session = threeDSecureFactory.build().launch(verificationUrl, activity, object : ThreeDSecureLauncher.Callback {
      override fun onResult(result: SecureResult) {
        // when cancelling, the session handler is reset to null, so a result is only handled
        // while a session exists
        if (session == null) return
        // Cleared before it is handled, so a second result from the same session is dropped.
        session = null
        handleResult(result)
      }
    })
  }

  /**
   * Despite its name, this returns the SDK information string.
   */
  fun getVerificationUrl(): String  = threeDSecureFactory.build().getSdkVersion()

  /**
   * Cancels the ongoing 3DS session.
   *
   * NOTE: If a session is cancelled then no callback will be called.
   */
  fun cancel() {
    // Clearing the session here makes any late result from the SDK a no-op.
    session?.cancel()
    session = null
  }

  /**
   * Callback that will be called when the session completes.  If the session is cancelled then
   * this call will **not** be triggered.
   */
  private fun handleResult(result: SecureResult) {
    when (result) {
      is SecureResult.Success -> securePaymentView.onSuccess()
      is SecureResult.Error -> securePaymentView.onError(result.cause)
      is SecureResult.Cancelled -> securePaymentView.onCancelled()
    }
  }
}
