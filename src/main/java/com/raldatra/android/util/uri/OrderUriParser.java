/*
 * Turns an order deep link of the form /order/ID into an OrderResult that holds the ID. Any other
 * path shape raises a UriParseException, which callers can turn into a fallback through
 * parseOrDefault.
 */
package com.raldatra.android.util.uri;

import android.net.Uri;

import java.util.List;

public final class OrderUriParser extends UriParser<OrderUriParser.OrderResult> {

    public static final class OrderResult {

        public String orderId;
    }

    @Override
    public OrderResult parse(Uri uri) {
        final List<String> segments = uri.getPathSegments();
        if (segments == null) {
            throw new UriParseException("uri has no path segments");
        }
        final int segmentCount = segments.size();
        // The path must hold exactly the order prefix and the ID; for example /order/ABC gives the
        // segments [order, ABC], and ABC becomes orderId.
        if (segmentCount != 2) {
            throw new UriParseException("There should be exactly 2 path segments");
        }
        if (!UriConstants.ORDER_SEGMENT.equals(segments.get(0))) {
            throw new UriParseException("The Uri should start with /" + UriConstants.ORDER_SEGMENT);
        }
        final OrderResult result = new OrderResult();
        result.orderId = segments.get(1);
        return result;
    }
}
