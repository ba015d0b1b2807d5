/*
 * Wraps the 3-D Secure client so that the SDK's three session callbacks arrive as one SecureResult
 * through the Callback interface. Builder assembles a new client on every build() call. It uses
 * the server environment's 3-D Secure config, the shared OkHttpClient and the app's challenge UI
 * styling, and gives the client builder the application context.
 */
package com.raldatra.android.threedsecure

import android.app.Activity
import android.content.Context
import com.norladex.three_d_secure.AuthenticationCallback
import com.norladex.three_d_secure.CancellationHandler
import com.norladex.three_d_secure.ThreeDSecureClient
import com.norladex.three_d_secure.ThreeDSecureException

class ThreeDSecureLauncher(private val threeDSecure: ThreeDSecureClient) {

  /**
   * start a 3DS session
   *
   * @param activity the activity the session runs in
   * @param callback to get the session result
   */
  fun launch(
      verificationUrl: String,
      activity: Activity,
      callback: Callback): CancellationHandler = threeDSecure.startSession(verificationUrl, activity,
      object : AuthenticationCallback {
        // Cancel, success and error each map to a single SecureResult, so a listener handles one
        // when over the sealed type.
        override fun onCancel() = callback.onResult(SecureResult.Cancelled)

        override fun onSuccess() = callback.onResult(SecureResult.Success)

        override fun onError(error: ThreeDSecureException) = callback.onResult(SecureResult.Error(error))
      })

  /**
   * Returns the SDK's information string, which SecurePaymentPresenter exposes through
   * getVerificationUrl.
   */
  fun getSdkVersion(): String = threeDSecure.getSdkInformation()

  interface Callback {
    fun onResult(result: SecureResult)
  }

  class Builder(private val context: Context) {
    /**
     * Each call creates a fresh ThreeDSecureClient; nothing is cached between builds.
     */
    fun build(): ThreeDSecureLauncher {
      val applicationContext = context.applicationContext
      val clientBuilder = ThreeDSecureClient.Builder(applicationContext)

      val sdkConfig = ThreeDSecureConfigProvider(context).get()
      val threeDSecure = clientBuilder
          .setEnvironment(sdkConfig)
          .setOkHttpClient(ThreeDSecureHttp.httpClient)
          .setUiCustomisation(ThreeDSecureUiCustomizer.create(context).buildCustomisation())
          .build()

      return ThreeDSecureLauncher(threeDSecure)
    }
  }
}
