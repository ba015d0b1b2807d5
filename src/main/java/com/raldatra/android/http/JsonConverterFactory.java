/*
 * Connects Gson to Retrofit: request bodies are written as UTF-8 JSON through the shared GSON
 * adapter for the parameter type, and response bodies are read back through the adapter for the
 * declared return type. GSON comes from GsonFactory, which registers null-safe adapters for the
 * app's date, extra-value, payment-system, suggested-travel and zoned-instant types. When a
 * response parses to a BookingBaseResponse, each transformer in responseTransformers runs over it,
 * and AttachmentFilter prunes its travel documents in place.
 */
package com.raldatra.android.http;

import com.raldatra.android.http.model.PaymentSystem;
import com.raldatra.android.http.model.TravelDocument;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.request.ExtraValue;
import com.raldatra.android.http.model.response.BookingBaseResponse;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class JsonConverterFactory extends Converter.Factory {
    public static final Gson GSON = new GsonFactory().build();
    public static final JsonConverterFactory INSTANCE = new JsonConverterFactory();
    /**
     * Transformers run in list order, each receiving the result of the one before.
     */
    private static final List<? extends ResponseTransformer<BookingBaseResponse>> responseTransformers = Collections.singletonList(
        new AttachmentFilter());
    /**
     * Declares UTF-8, which matches the UTF8 charset the request writer encodes with.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private JsonConverterFactory() {}

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is resolved once, when Retrofit builds the converter for a method, not on
        // every call.
        TypeAdapter adapter = GSON.getAdapter(TypeToken.get(type));
        return new JsonRequestConverter(adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter adapter = GSON.getAdapter(TypeToken.get(type));
        return new JsonParser(adapter);
    }

    private interface ResponseTransformer<T> {

        T transform(T response);
    }

    public static class GsonFactory {
        private final GsonBuilder gson;

        public GsonFactory() {
            gson = new GsonBuilder();
            register(DateComponents.class, new DateComponentsTypeAdapter());
            register(ExtraValue.class, new ExtraValueTypeAdapter());
            register(Instant.class, new InstantTypeAdapter());
            register(PaymentSystem.class, new ReservationSystemTypeAdapter());
            register(User.SuggestedTravel.class, new SuggestedTravelTypeAdapter());
            register(ZonedInstant.class, new ZonedInstantTypeAdapter());
        }

        public Gson build() {
            return gson.create();
        }

        public GsonFactory register(Type type, TypeAdapter adapter) {
            // nullSafe writes a null value as JSON null and reads JSON null as null without
            // calling the custom adapter, so the registered adapters never see null.
            gson.registerTypeAdapter(type, adapter.nullSafe());
            return this;
        }
    }

    /**
     * Drops null travel documents and those whose type is not supported.
     */
    private static final class AttachmentFilter implements ResponseTransformer<BookingBaseResponse> {

        private static final List<TravelDocument.TravelDocumentType> ALLOWED_TYPES;

        static {
            ALLOWED_TYPES = Arrays.asList(
                TravelDocument.TravelDocumentType.APPLICATION_PDF,
                TravelDocument.TravelDocumentType.TEXT_HTML,
                TravelDocument.TravelDocumentType.TEXT_VND_CT_AZTEC,
                TravelDocument.TravelDocumentType.TEXT_VND_CT_QR_CODE,
                TravelDocument.TravelDocumentType.IMAGE_PNG,
                TravelDocument.TravelDocumentType.APPLICATION_VND_TL_TER_JSON,
                TravelDocument.TravelDocumentType.PDF_417
            );
        }

        private static final Predicate<TravelDocument> ALLOWED_FILTER = new Predicate<TravelDocument>() {
            @Override
            public boolean test(final TravelDocument document) {
                // A document whose type is null or is not in ALLOWED_TYPES fails the test and is
                // dropped.
                return ALLOWED_TYPES.contains(document.type);
            }
        };

        @Override
        public BookingBaseResponse transform(final BookingBaseResponse response) {
            // The response is changed in place, with a new filtered list replacing the old one; a
            // null list stays null.
            final List<TravelDocument> travelDocuments = response.travelDocuments;
            if (travelDocuments != null) {
                // The null filter runs first so ALLOWED_FILTER never reads the type of a null
                // document; for example, a list of a PDF document, a null entry and a document of
                // an unlisted type becomes just the PDF document.
                response.travelDocuments = Stream.of(travelDocuments)
                    .filter(Predicate.nonNull())
                    .filter(ALLOWED_FILTER)
                    .collect(Collectors.toList());
            }

            return response;
        }
    }

    private final class JsonRequestConverter<T> implements Converter<T, RequestBody> {
        private final TypeAdapter<T> adapter;

        JsonRequestConverter(TypeAdapter<T> adapter) {
            this.adapter = adapter;
        }

        @Override
        public RequestBody convert(T object) throws IOException {
            Buffer buffer = new Buffer();

            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF8);
            JsonWriter jsonWriter = GSON.newJsonWriter(writer);

            adapter.write(jsonWriter, object);
            // Closing flushes the writer into the buffer; without it the bytes read below could be
            // partial or missing.
            jsonWriter.close();

            // readByteString drains the buffer, so the body holds exactly the bytes written above.
            return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
        }
    }

    private final class JsonParser<T> implements Converter<ResponseBody, T> {

        private final TypeAdapter<T> adapter;

        JsonParser(TypeAdapter<T> adapter) {
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody body) throws IOException {
            final JsonReader jsonReader = GSON.newJsonReader(body.charStream());
            final T value;
            try {
                value = adapter.read(jsonReader);
                // Only booking responses are transformed; any other type is returned exactly as
                // parsed.
                if (value instanceof BookingBaseResponse) {
                    BookingBaseResponse response = (BookingBaseResponse) value;
                    for (final ResponseTransformer<BookingBaseResponse> transformer : responseTransformers) {
                        response = transformer.transform(response);
                    }
                }

                // The parsed object is returned, and it shows the filtered documents because
                // AttachmentFilter mutates that same object.
                return value;
            } finally {
                // Closing in finally releases the response body even when parsing throws.
                body.close();
            }
        }
    }

}
