// Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics), which the registry does not serve.
// Only the members the app calls are here.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

    private final Map<String, String> fields = new HashMap<>();

    private Product put(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public Product setId(String value) {
        return put("id", value);
    }

    public Product setName(String value) {
        return put("nm", value);
    }

    public Product setVariant(String value) {
        return put("va", value);
    }

    public Product setCategory(String value) {
        return put("ca", value);
    }

    public Product setPosition(int value) {
        return put("ps", Integer.toString(value));
    }

    public Product setPrice(double value) {
        return put("pr", Double.toString(value));
    }

    public Product setQuantity(int value) {
        return put("qt", Integer.toString(value));
    }

    public Product setCustomDimension(int index, String value) {
        return put("cd" + index, value);
    }

    public Product setCustomMetric(int index, int value) {
        return put("cm" + index, Integer.toString(value));
    }

    /** The product's fields under the given prefix, e.g. &pr1id. */
    public Map<String, String> build(String prefix) {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            out.put(prefix + entry.getKey(), entry.getValue());
        }
        return out;
    }
}
