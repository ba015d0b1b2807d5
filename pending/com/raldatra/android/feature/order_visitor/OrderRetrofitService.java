/*
 * Declares Retrofit endpoints for fetching orders by id and importing orders into the account,
 * both returning RxJava Singles, along with a factory that builds the service. createService
 * assembles the versioned base URL from the build's server parameters and takes an OkHttp client
 * configured for the current account. It then adds the endpoint interceptor and wires in the JSON
 * converter and the RxJava call adapter. Callers obtain the service through FACTORY.
 */
package com.raldatra.android.feature.order_visitor;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.accounts.Account;
import com.raldatra.android.config.BuildConfiguration;
import com.raldatra.android.config.ServerParams;
import com.raldatra.android.http.EndpointInterceptor;
import com.raldatra.android.http.JsonConverterFactory;
import com.raldatra.android.http.OkHttpClientFactory;
import com.raldatra.android.http.model.request.RequestContext;
import com.raldatra.android.http.model.response.ImportOrdersResponse;
import com.raldatra.android.http.model.response.ListResponse;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

public interface OrderRetrofitService {

    ServiceFactory FACTORY = ServiceFactory.INSTANCE;

    /**
     * Retrofit repeats the ids[] query parameter once per list element, e.g. tokens [a, b] give
     * orders?ids[]=a&ids[]=b relative to the base URL; an empty list adds no parameter.
     */
    @Headers("Accept: application/json")
    @GET("orders")
    Single<ListResponse> getOrdersPnrs(@Header("X-CT-Request-Context") RequestContext context, @Query("ids[]") List<String> tokens);

    /**
     * The request context travels in the X-CT-Request-Context header, and the import body is
     * serialized by the registered JSON converter.
     */
    @Headers("Accept: application/json")
    @POST("account/import/orders")
    Single<ImportOrdersResponse> importOrders(@Header("X-CT-Request-Context") RequestContext context, @Body ImportOrdersRequest importOrdersRequest);

    final static class ServiceFactory {
        static final ServiceFactory INSTANCE = new ServiceFactory();

        private ServiceFactory() {
        }

        public final OrderRetrofitService createService(CaptainApplication context) {
            Account account = context.getCurrentAccount();
            // Only the account id is used, to key the OkHttp client created below.
            final String accountId = account.getId();
            ServerParams serverParams = BuildConfiguration.getServerParams(context);
            HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
            String scheme = serverParams.scheme;
            urlBuilder.scheme(scheme);
            String host = serverParams.host;
            urlBuilder.host(host);
            Integer port = serverParams.port;
            // Without a configured port the scheme's default is used, e.g. 443 for https and 80
            // for http.
            if (port == null) {
                HttpUrl.Companion companion = HttpUrl.Companion;
                port = companion.defaultPort(serverParams.scheme);
            }
            urlBuilder.port(port.intValue());
            // The trailing slash makes the base URL end in '/', which Retrofit requires, and lets
            // relative paths like orders resolve to api/v5_1/orders.
            urlBuilder.addPathSegments("api/v5_1/");
            HttpUrl httpUrl = urlBuilder.build();
            OkHttpClientFactory factory = new OkHttpClientFactory();
            OkHttpClient.Builder clientBuilder = factory.create(context, accountId).newBuilder();
            EndpointInterceptor endpointInterceptor = EndpointInterceptor.get(context);
            clientBuilder.addInterceptor(endpointInterceptor);
            OkHttpClient client = clientBuilder.build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(httpUrl)
                    .client(client)
                    .addConverterFactory(JsonConverterFactory.INSTANCE)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            Object object = retrofit.create(OrderRetrofitService.class);
            return (OrderRetrofitService) object;
        }

    }
}
