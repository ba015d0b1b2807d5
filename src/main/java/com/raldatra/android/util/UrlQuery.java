package com.raldatra.android.util;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Helper class to handle parsing and building url query part:
 * e.g "parameter1=value1&parameter2=value2".
 *
 * It also relies on a specific behavior when it comes to parameters with null or empty values:
 * We want to be able to only get the parameter name in the query
 * and we don't want to add a trailing "=" (equals) if the value is null or empty.
 * e.g: "param1=value1&param2&param3"
 * in this query param2 and param3 are set but the values are either null or empty
 * Thus the formed queryString would look like this: "param1=value1&param2&param3"
 * while with lazy-coding we could end up with something like this: "param1=value1&param2=&param3="
 */
public class UrlQuery {

    private final Map<String, String> params = new ArrayMap<String, String>();

    public UrlQuery() {
    }

    public UrlQuery(UrlQuery query) {
        params.putAll(query.params);
    }

    /**
     * Detection is heuristic: only an encoded "=" or "&" marks the whole query as encoded, so
     * other escapes in an unmarked query are left as they are.
     */
    private static String decodeIfEncoded(String query) {
        if (TextUtils.isEmpty(query)) {
            return query;
        }
        if (query.contains("%3D") || query.contains("%26")) {
            // Test if query contains encoded "=" or "&" to detect if
            // query is encoded
            query = decode(query);
        }
        return query;
    }

    /**
     * Create a new UrlQuery and parse it's query parameters.
     */
    public static UrlQuery parse(String query) {
        return new UrlQuery().addQuery(query);
    }

    /**
     * Extracts all query parameters for the specified query. Values are returned decoded
     * (using UTF-8 charset).
     *
     * @param query the query
     * @return a map from parameter name to parameter value
     */
    private static Map<String, String> parseParams(String query) {
        // Null or empty input gives an immutable empty map; addQuery only reads it through putAll.
        if (TextUtils.isEmpty(query)) {
            return Collections.emptyMap();
        }
        Map<String, String> params = new ArrayMap<String, String>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // Split on "=" cuts at every "=", so for "a=b=c" only "b" is kept as the value.
            String[] param = pair.split("=");
            // A pair like "key=" splits to one element and is stored with a null value, the same
            // as a bare "key".
            if (param.length > 1) {
                params.put(param[0], decode(param[1]));
            } else if (param.length == 1 && !TextUtils.isEmpty(param[0])) {
                params.put(param[0], null);
            }
        }
        return params;
    }

    private static String decode(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                data = URLDecoder.decode(data, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {
                // no op
            } catch (IllegalArgumentException ignore) {
                // no op
            }
        }
        return data;
    }

    private static String encode(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                data = URLEncoder.encode(data, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {
                // no op
            }
        }
        return data;
    }

    public String toQueryString() {
        StringBuilder queryString = new StringBuilder();
        // Entries with empty keys are dropped; null or empty values produce the bare name without
        // "=".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            if (queryString.length() != 0) {
                queryString.append('&');
            }
            queryString.append(entry.getKey());
            if (!TextUtils.isEmpty(entry.getValue())) {
                queryString.append('=');
                queryString.append(encode(entry.getValue()));
            }
        }
        // The whole string is encoded again, so "&" and "=" come out as %26 and %3D and values are
        // encoded twice; decodeIfEncoded relies on those markers when the result is parsed back.
        return encode(queryString.toString());
    }

    public String get(String key) {
        return params.get(key);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        UrlQuery urlQuery = (UrlQuery) o;

        if (!params.equals(urlQuery.params))
            return false;

        return true;
    }

    /**
     * Add new query parameters present in the query string.
     */
    public UrlQuery addQuery(String query) {
        query = decodeIfEncoded(query);
        // Later parameters overwrite earlier ones with the same name.
        this.params.putAll(parseParams(query));
        return this;
    }

    /**
     * Remove a query parameter with specified key.
     */
    public String remove(String key) {
        return params.remove(key);
    }

    @Override
    public int hashCode() {
        return params.hashCode();
    }
}
