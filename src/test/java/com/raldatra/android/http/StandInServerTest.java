/*
 * Calls the StubServer directly over OkHttp and through two of the app's Retrofit interfaces.
 * call() sends JSON under the api/v5_1/ prefix with a token header and fails the test on any
 * status outside 2xx, so each step of a scenario both checks and feeds the next. One test walks
 * through search, book, pay and confirm to get a travel document id for TravelDocumentsApi. The
 * other checks MigrationTokenService against a known and an unknown session. The server is started
 * once for the class, and its base URL is shared by all helpers.
 */
package com.raldatra.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldatra.android.feature.obb_tickets_generation.TravelDocumentsApi;
import com.raldatra.android.http.model.request.UserMigrationRequest;
import com.raldatra.stubserver.StubServer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.time.LocalDate;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.BeforeClass;
import org.junit.Test;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** The app's own Retrofit interfaces that are in the build, against the stand-in server. */
public class StandInServerTest {
    /**
     * One client serves the whole class, and each call closes its response.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static String base;

    @BeforeClass
    public static void start() {
        // The returned base URL is joined directly with "api/v5_1/" and used as Retrofit's
        // baseUrl, so it has to end in "/".
        base = StubServer.start();
    }

    private static JsonObject call(String method, String path, String token, String json) throws Exception {
        // json must be null exactly for GET, because OkHttp refuses a body on GET and requires one
        // on POST.
        Request.Builder request = new Request.Builder().url(base + "api/v5_1/" + path)
                .method(method, json == null ? null : RequestBody.create(json, MediaType.get("application/json")));
        if (token != null) {
            // Uses the Token scheme, with the token value in quotes.
            request.header("Authorization", "Token token=\"" + token + "\"");
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            String body = response.body().string();
            // The failure message carries the path, status code and body, so a failing step shows
            // what the server answered.
            assertTrue(path + " -> " + response.code() + " " + body, response.isSuccessful());
            // An empty body becomes an empty object, so callers can still chain getAsJsonObject on
            // the result.
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }
    }

    private static String signUp(String email) throws Exception {
        // The server may be shared with other tests in this JVM, so each run takes a new address.
        return call("POST", "account/signup", null, "{\"email\":\"" + System.nanoTime() + email + "\",\"password\":\"secret123\","
                + "\"first_name\":\"Ana\",\"last_name\":\"Lopez\"}").getAsJsonObject("meta").get("token").getAsString();
    }

    /**
     * Converter factories are added in the order given, and Retrofit uses the first one that
     * accepts a type.
     */
    private static Retrofit retrofit(Converter.Factory... converters) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(base)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        for (Converter.Factory converter : converters) {
            builder.addConverterFactory(converter);
        }
        return builder.build();
    }

    @Test
    public void paidBookingHasTicketFilesThatTravelDocumentsApiFetches() throws Exception {
        String token = signUp("ticket@example.org");
        JsonObject search = call("POST", "search", token, "{\"search\":{\"departure_station_id\":\"4916\","
                + "\"arrival_station_id\":\"4718\",\"departure_date\":\"" + LocalDate.now().plusDays(10) + "\"}}");
        String searchId = search.getAsJsonObject("search").get("id").getAsString();
        // The test books the first folder the search offers.
        String folderId = search.getAsJsonArray("folders").get(0).getAsJsonObject().get("id").getAsString();
        String orderId = call("POST", "book", token, "{\"book\":{\"search_id\":\"" + searchId
                + "\",\"outward_folder_id\":\"" + folderId + "\"}}").getAsJsonObject("book").get("order_id").getAsString();
        JsonObject payment = call("POST", "payments", token, "{\"payment\":{\"order_id\":\"" + orderId
                + "\",\"number\":\"4970100000000154\",\"holder\":\"Ana Lopez\",\"cvv_code\":\"123\","
                + "\"expiration_month\":12,\"expiration_year\":" + (LocalDate.now().getYear() + 2) + "}}").getAsJsonObject("payment");
        // Payment takes two steps: it is created waiting for confirmation, then confirmed with the
        // CVV sent again.
        assertEquals("waiting_for_confirmation", payment.get("status").getAsString());
        JsonObject paid = call("POST", "payments/" + payment.get("id").getAsString() + "/confirm", token,
                "{\"payment\":{\"order_id\":\"" + orderId + "\",\"cvv_code\":\"123\"}}").getAsJsonObject("payment");
        assertEquals("success", paid.get("status").getAsString());
        JsonObject pnrs = call("GET", "pnrs", token, null);
        assertTrue(pnrs.getAsJsonArray("pnrs").get(0).getAsJsonObject().get("is_paid").getAsBoolean());
        // The document uuid is read from the pnrs listing after payment.
        String uuid = pnrs.getAsJsonArray("travel_documents").get(0).getAsJsonObject().get("uuid").getAsString();

        TravelDocumentsApi api = retrofit().create(TravelDocumentsApi.class);
        // A known document must be fetched without throwing.
        api.fetchTravelDocument(uuid).await();
        try {
            api.fetchTravelDocument("no-such-document").await();
            fail("an unknown document must not be fetched");
        } catch (HttpException e) {
            assertEquals(404, e.code());
        }
    }

    @Test
    public void migrationTokenIsGivenForASignedInSessionOnly() throws Exception {
        String token = signUp("sso@example.org");
        Gson gson = new Gson();
        // A minimal Gson request converter for UserMigrationRequest bodies. It offers no response
        // converter, so responses fall to the scalars factory.
        Converter.Factory json = new Converter.Factory() {
            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                                  Annotation[] methodAnnotations, Retrofit retrofit) {
                return value -> RequestBody.create(gson.toJson(value), MediaType.get("application/json"));
            }
        };
        // Scalars comes first, so it handles String values such as the returned token. The Gson
        // factory takes the request types that scalars refuses.
        MigrationTokenService sso = retrofit(ScalarsConverterFactory.create(), json).create(MigrationTokenService.class);

        // A token issued for a signed-in session begins with "mig_".
        assertTrue(sso.requestMigrationToken(new UserMigrationRequest(token)).toBlocking().value().startsWith("mig_"));
        try {
            // The server never issued this session token, so the request must be refused with 401.
            sso.requestMigrationToken(new UserMigrationRequest("signed-out")).toBlocking().value();
            fail("an unknown session must be refused");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }
}
