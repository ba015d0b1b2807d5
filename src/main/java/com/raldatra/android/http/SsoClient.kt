/*
 * Wraps a Retrofit MigrationTokenService aimed at the current environment's SSO server. The
 * constructor checks the context type and builds the base URL from the environment's scheme, host
 * and optional port. It then extends the per-user OkHttp client with SsoServerInterceptor.
 */
package com.raldatra.android.http

import android.content.Context
import com.raldatra.android.CaptainApplication
import com.raldatra.android.config.EnvironmentProvider
import com.raldatra.android.http.model.request.UserMigrationRequest
import okhttp3.HttpUrl
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import rx.Single

class SsoClient(context: Context, userId: String) {

    private val api: MigrationTokenService

    init {
        // Throws IllegalArgumentException unless the context is a CaptainApplication; an activity
        // context fails here.
        if (context !is CaptainApplication) {
            throw IllegalArgumentException(
                "The application context must be a "
                    + CaptainApplication::class.java.name
            )
        }
        val environment = EnvironmentProvider.getSsoServerParams(context)
        // With no port configured, the scheme's default is used: https gives 443, http gives 80.
        val baseUrl = HttpUrl.Builder()
            .scheme(environment.scheme)
            .host(environment.host)
            .port(environment.port ?: HttpUrl.defaultPort(environment.scheme))
            .build()
        val client = OkHttpClientFactory().createClient(context, userId)
            .newBuilder()
            .addInterceptor(SsoServerInterceptor(context))
            .build()
        // Scalars comes first so the String response is read as plain text. The request body is
        // not a scalar, so it falls through to the JSON converter.
        api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(JsonConverterFactory.INSTANCE)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(MigrationTokenService::class.java)
    }

    fun requestMigrationToken(request: UserMigrationRequest): Single<String> =
        api.requestMigrationToken(request)
}
