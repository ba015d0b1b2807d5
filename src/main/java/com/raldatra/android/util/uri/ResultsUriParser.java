package com.raldatra.android.util.uri;

import android.content.Context;

/**
 * Parse results URI paths in the forms:
 * <ul>
 *     <li>/results/fr-laval/de-brest</li>
 *     <li>/results/fr-laval/de-brest/2015-04-16</li>
 *     <li>/results/fr-laval/2015-04-16</li>
 *     <li>/results/fr-laval/</li>
 * </ul>
 */
public final class ResultsUriParser extends SearchPathUriParser {

    /**
     * Reuses the shared search-path grammar under the "results" prefix.
     */
    public ResultsUriParser(Context context) {
        super(context, UriConstants.RESULTS_SEGMENT);
    }
}
