/*
 * Builds, once at class load, the intent filters that decide which incoming view links map to
 * which screen. Every filter accepts ACTION_VIEW with the default and browsable categories and
 * each scheme and host listed in UrlConfig; all but the base filter then narrow the path with one
 * or more patterns.
 */
package com.raldatra.android.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.PatternMatcher;

import com.raldatra.android.config.UrlConfig;

public final class DeepLinkFilters {
    /**
     * A basic filter allowing all links on the allowed schemes and hosts.
     */
    public static final IntentFilter baseFilter;

    /**
     * A filter for the cart page.
     */
    public static final IntentFilter cartFilter;

    /**
     * A filter matching order pages.
     */
    public static final IntentFilter orderFilter;

    /**
     * A filter matching password pages
     */
    public static final IntentFilter passwordFilter;

    /**
     * A filter matching "search" links.
     */
    public static final IntentFilter searchFilter;

    /**
     * A filter matching "results" links.
     */
    public static final IntentFilter resultsFilter;

    /**
     * A filter matching "trains" links.
     */
    public static final IntentFilter trainsFilter;

    /**
     * A filter matching ticket details pages.
     */
    public static final IntentFilter ticketDetailFilter;

    /**
     * A filter matching the tickets pages.
     */
    public static final IntentFilter ticketsFilter;

    static {
        baseFilter = createBaseFilter();
        // A literal pattern matches only the exact path /cart, not /cart/ or /cart/items.
        cartFilter = createFilter(new PatternMatcher("/cart", PatternMatcher.PATTERN_LITERAL));
        // Search accepts both the bare /search path and anything under /search/.
        searchFilter = createFilter(new PatternMatcher("/search", PatternMatcher.PATTERN_LITERAL),
                new PatternMatcher("/search/", PatternMatcher.PATTERN_PREFIX));
        // In a simple glob, .* matches any run of characters, so /order/123 matches while /order
        // alone does not.
        orderFilter = createFilter(new PatternMatcher("/order/.*", PatternMatcher.PATTERN_SIMPLE_GLOB));
        resultsFilter = createFilter(new PatternMatcher("/results/", PatternMatcher.PATTERN_PREFIX));
        trainsFilter = createFilter(new PatternMatcher("/trains/", PatternMatcher.PATTERN_PREFIX));
        // Ticket details need something after /tickets/, while ticketsFilter matches only the bare
        // /tickets path.
        ticketDetailFilter = createFilter(new PatternMatcher("/tickets/.*", PatternMatcher.PATTERN_SIMPLE_GLOB));
        ticketsFilter = createFilter(new PatternMatcher("/tickets", PatternMatcher.PATTERN_LITERAL));
        passwordFilter = createFilter(new PatternMatcher("/password/.*", PatternMatcher.PATTERN_SIMPLE_GLOB));
    }

    private DeepLinkFilters() {
    }

    private static IntentFilter createBaseFilter() {
        // With no path, the filter matches any path on the allowed schemes and hosts.
        return createFilter(null);
    }

    private static IntentFilter createFilter(PatternMatcher path, PatternMatcher... paths) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);

        for (String scheme : UrlConfig.allowedSchemes) {
            filter.addDataScheme(scheme);
        }

        for (String host : UrlConfig.allowedHosts) {
            // A null port lets the host match on any port.
            filter.addDataAuthority(host, null);
        }

        if (path != null) {
            filter.addDataPath(path.getPath(), path.getType());
            // Extra patterns are added only after a non-null first one; any single added path
            // matching is enough.
            if (paths != null) {
                for (PatternMatcher matcher : paths) {
                    filter.addDataPath(matcher.getPath(), matcher.getType());
                }
            }
        }

        return filter;
    }
}
