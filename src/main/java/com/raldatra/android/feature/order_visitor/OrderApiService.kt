/*
 * Declares the Retrofit HTTP endpoints for importing orders into the account and fetching orders,
 * and builds a working instance of them. create takes the base URL from the server environment and
 * an OkHttp client tied to the current account's user id. It joins them with a JSON converter and
 * an RxJava call adapter, so every endpoint returns a Single.
 */
package com.raldatra.android.feature.order_visitor

import com.raldatra.android.CaptainApplication
import com.raldatra.android.app.AccountsModule
import com.raldatra.android.config.EnvironmentProvider
import com.raldatra.android.http.ApiBaseUrlInterceptor
import com.raldatra.android.http.JsonConverterFactory
import com.raldatra.android.http.OkHttpClientFactory
import com.raldatra.android.http.model.request.NotificationSource
import com.raldatra.android.http.model.response.AccountResponse
import com.raldatra.android.http.model.response.BookingMetaResponse
import okhttp3.HttpUrl
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Single

/**
 * Keeps the generated Java signatures free of wildcard types, so Retrofit reads the parameter
 * types as they are declared.
 */
@JvmSuppressWildcards
interface OrderApiService {

    /**
     * Import one or more orders into the account.
     */

    @Headers("Accept: application/json")
    @POST("account/import/orders")
    fun importOrders(
        @Header("X-CT-Request-Context") requestContext: NotificationSource,
        @Body request: ImportOrdersRequest
    ): Single<AccountResponse?>

    /**
     * Retrieve one or more orders.
     */

    @Headers("Accept: application/json")
    @GET("orders")
    fun getOrders(
        @Header("X-CT-Request-Context") requestContext: NotificationSource,
        @Query("ids[]") orderIds: List<String>
    ): Single<BookingMetaResponse?>

    companion object {

        // Builds a new HTTP client and Retrofit instance on every call. The user id is read once
        // here from the account that is current at that moment.
        fun create(context: CaptainApplication): OrderApiService {

            // Create the base URL from the server params, falling back to the scheme's default port
            val environment = EnvironmentProvider.getServerEnvironment(context)
            val scheme = environment.scheme
            // When the environment gives no port, HttpUrl.defaultPort supplies the standard port
            // for the scheme: https gives 443 and http gives 80.
            val port = environment.port ?: HttpUrl.defaultPort(scheme)
            // The trailing slash matters because Retrofit requires the base URL to end in one. The
            // relative paths orders and account/import/orders then resolve beneath api/v5_1/.
            val baseUrl = HttpUrl.Builder() //
                .scheme(scheme) //
                .host(environment.host) //
                .port(port) //
                .addPathSegments("api/v5_1/") //
                .build()

            // Create the (Ok)HttpClient
            val client = OkHttpClientFactory().createClient(context, AccountsModule.getInstance(context).currentAccount.userId)
                .newBuilder().addInterceptor(ApiBaseUrlInterceptor.getInstance(context))
                .build()

            // Create a Retrofit adapter, using a JSON converter and an RxJava call adapter
            val retrofit =
                Retrofit.Builder().baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(JsonConverterFactory.INSTANCE)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()

            // Create the service adapter
            return retrofit.create(OrderApiService::class.java)
        }
    }

}
