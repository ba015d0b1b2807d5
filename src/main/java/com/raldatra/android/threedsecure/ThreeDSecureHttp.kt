/*
 * Holds one default OkHttpClient, built once on first access of the object.
 */
package com.raldatra.android.threedsecure

import okhttp3.OkHttpClient

object ThreeDSecureHttp {

  val httpClient: OkHttpClient

  init {
    httpClient = OkHttpClient.Builder()
        .build()
  }
}
