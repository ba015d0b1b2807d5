// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which the registry does not serve.
// Only the members the app calls are here.
package com.google.firebase.appindexing.builders;

import android.os.Bundle;

import com.google.firebase.appindexing.Indexable;

public class IndexableBuilder<T extends IndexableBuilder<?>> {

    private final Bundle properties = new Bundle();

    protected IndexableBuilder(String type) {
        properties.putString("type", type);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T put(String key, String... values) {
        properties.putStringArray(key, values);
        return self();
    }

    public T put(String key, Indexable... values) {
        Bundle[] bundles = new Bundle[values.length];
        for (int i = 0; i < values.length; i++) {
            bundles[i] = values[i].toBundle();
        }
        properties.putParcelableArray(key, bundles);
        return self();
    }

    public T setName(String name) {
        properties.putString("name", name);
        return self();
    }

    public T setDescription(String description) {
        properties.putString("description", description);
        return self();
    }

    public T setUrl(String url) {
        properties.putString("url", url);
        return self();
    }

    public T setMetadata(Indexable.Metadata.Builder metadata) {
        properties.putBundle("metadata", metadata.toBundle());
        return self();
    }

    public Indexable build() {
        return new Indexable(new Bundle(properties));
    }
}
