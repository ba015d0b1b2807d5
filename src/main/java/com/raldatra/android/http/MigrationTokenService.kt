/*
 * Declares the Retrofit endpoint that posts a UserMigrationRequest as JSON to migration_token,
 * relative to the client's base URL, and emits the raw response body as one String.
 */
package com.raldatra.android.http

import com.raldatra.android.http.model.request.UserMigrationRequest
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Single

interface MigrationTokenService {

    @Headers(
        "Accept: application/json",
        "Content-Type: application/json"
    )
    @POST("migration_token")
    fun requestMigrationToken(
        @Body body: UserMigrationRequest
    ): Single<String>
}
