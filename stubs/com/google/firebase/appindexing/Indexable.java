// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which the registry does not serve.
// Only the members the app calls are here: an indexable is its type, name, url, metadata and properties.
package com.google.firebase.appindexing;

import android.os.Bundle;

import com.google.firebase.appindexing.builders.IndexableBuilder;

public final class Indexable {

    private final Bundle properties;

    /** Made by {@link IndexableBuilder#build()}. */
    public Indexable(Bundle properties) {
        this.properties = properties;
    }

    /** The properties, as a nested indexable keeps them. */
    public Bundle toBundle() {
        return new Bundle(properties);
    }

    String getUrl() {
        return properties.getString("url");
    }

    public static final class Builder extends IndexableBuilder<Builder> {
        public Builder(String type) {
            super(type);
        }
    }

    public static final class Metadata {

        public static final class Builder {
            private final Bundle values = new Bundle();

            public Builder setScore(int score) {
                values.putInt("score", score);
                return this;
            }

            public Builder setWorksOffline(boolean worksOffline) {
                values.putBoolean("worksOffline", worksOffline);
                return this;
            }

            /** The metadata values, as an indexable keeps them. */
            public Bundle toBundle() {
                return new Bundle(values);
            }
        }
    }

}
