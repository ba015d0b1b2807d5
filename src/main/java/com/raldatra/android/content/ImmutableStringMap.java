package com.raldatra.android.content;

import androidx.collection.ArrayMap;

import java.util.Arrays;
import java.util.Map;

/**
 * Map of Strings rejecting {@code put} and {@code putAll}, filled through its {@link Builder}.
 */
public class ImmutableStringMap extends ArrayMap<String, String> {

    /**
     * Filled by Builder.build(); stays null for a map created any other way.
     */
    private String[] sortedKeys;

    /**
     * Obtain a new builder.
     * @see Builder
     * @return A builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Puts the given key/value to the map during initialization of the object.
     * Note: this methods is private so we can use put to trigger an exception after
     * the initialisation step (to build an immutable map).
     */
    private void putInternal(String key, String value) {
        // The only path that writes entries, because the public put and putAll both throw.
        super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported operation throwing an UnsupportedOperationException.
     */
    @Override
    public String put(String s, String s2) {
        throw new UnsupportedOperationException();
    }

    /**
     * <p>Used to build a new map, this can be chained.</p>
     *
     * <pre>
     * ImmutableStringMap map = ImmutableStringMap.builder()
     *      .add("foo")
     *      .add("hello")
     *      .build();
     * </pre>
     *
     * @see ImmutableStringMap
     */
    public static class Builder {

        /**
         * The builder keeps handing out the same instance, so adding after build() changes a map
         * that has already been returned.
         */
        private ImmutableStringMap map = new ImmutableStringMap();

        /**
         * Add a new element to this map, its value being the key itself. Note that this method can be chained.
         * @param key the key of the element.
         * @return this builder.
         */
        public Builder add(String key) {
            map.putInternal(key, key);
            return this;
        }

        /**
         * Add all the elements from the given map to the one being built. If an
         * element is already in the map it'll be overwritten. Note that this method can
         * be chained.
         * @param otherMap the map containing all the elements to add.
         * @return this builder.
         */
        public Builder addAll(ImmutableStringMap otherMap) {
            for (Map.Entry<String, String> entry : otherMap.entrySet()) {
                // Entries from otherMap replace any existing values stored under the same keys.
                map.putInternal(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * Sort the keys of the added elements and return the built map.
         * @return the built map.
         */
        public ImmutableStringMap build() {
            final String[] keys = new String[map.size()];
            map.keySet().toArray(keys);
            // Keys are sorted in natural String order; a null key would make the sort throw.
            Arrays.sort(keys);
            map.sortedKeys = keys;
            return map;
        }
    }
}
