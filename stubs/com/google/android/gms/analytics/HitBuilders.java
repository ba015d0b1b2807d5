// Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics), which the registry does not serve.
// Only the members the app calls are here. build() gives the hit's parameters under the Measurement Protocol names.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();
        private final List<Product> products = new ArrayList<>();
        private final Map<String, List<Product>> impressions = new LinkedHashMap<>();
        private ProductAction productAction;

        protected HitBuilder() {
        }

        @SuppressWarnings("unchecked")
        public final T set(String name, String value) {
            if (name != null) {
                params.put(name, value);
            }
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public T setCustomMetric(int index, float metric) {
            return set("&cm" + index, Float.toString(metric));
        }

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            if (product != null) {
                products.add(product);
            }
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addImpression(Product product, String impressionList) {
            if (product != null) {
                String list = impressionList != null ? impressionList : "";
                if (!impressions.containsKey(list)) {
                    impressions.put(list, new ArrayList<>());
                }
                impressions.get(list).add(product);
            }
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            productAction = action;
            return (T) this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(params);
            if (productAction != null) {
                hit.putAll(productAction.build());
            }
            int productIndex = 1;
            for (Product product : products) {
                hit.putAll(product.build("&pr" + productIndex++));
            }
            int listIndex = 1;
            for (Map.Entry<String, List<Product>> list : impressions.entrySet()) {
                String prefix = "&il" + listIndex++;
                if (!list.getKey().isEmpty()) {
                    hit.put(prefix + "nm", list.getKey());
                }
                int impressionIndex = 1;
                for (Product product : list.getValue()) {
                    hit.putAll(product.build(prefix + "pi" + impressionIndex++));
                }
            }
            return hit;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }
}
