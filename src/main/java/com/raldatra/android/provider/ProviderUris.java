package com.raldatra.android.provider;

import android.content.ContentResolver;
import android.net.Uri;

import com.raldatra.android.net.UriUtils;

public abstract class ProviderUris {

    protected static String providerAuthority(String base) {
        // For example, base "suggestions" gives "com.raldatra.android.provider.suggestions".
        return "com.raldatra.android.provider." + base;
    }

    protected static Uri buildAuthorityUri(String authority) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .build();
    }

    /**
     * The id is written in decimal, so 42 becomes a trailing "42" segment and -5 becomes "-5".
     */
    protected static Uri appendId(Uri uri, long id) {
        return appendPathSegment(uri, Long.toString(id));
    }

    protected static Uri appendPathSegment(Uri uri, String segment) {
        return uri.buildUpon().appendPath(segment).build();
    }

    protected static String getPathSegment(Uri uri) {
        return UriUtils.getPathSegment(uri, 1);
    }
}
