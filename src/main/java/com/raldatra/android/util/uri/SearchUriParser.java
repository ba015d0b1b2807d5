/*
 * Search-path parser bound to the search prefix, so it reads the links that SearchUriBuilder
 * makes.
 */
package com.raldatra.android.util.uri;

import android.content.Context;

public final class SearchUriParser extends SearchPathUriParser {

    public SearchUriParser(Context context) {
        super(context, UriConstants.SEARCH_SEGMENT);
    }
}
