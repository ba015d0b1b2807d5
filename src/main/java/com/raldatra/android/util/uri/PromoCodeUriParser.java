package com.raldatra.android.util.uri;

import android.net.Uri;

import java.util.List;

public final class PromoCodeUriParser extends UriParser<PromoCodeUriParser.PromoCodeResult> {

    public static final class PromoCodeResult {

        public String promoCode;
    }

    /**
     * Parse the PromoCode from a deeplink of the form /promocode/CODE
     *
     * @param uri the {@link Uri} whose second path segment is the PromoCode.
     * @return a not null and parsed PromoCode.
     * @throws UriParseException if the uri is null, has no segments, if the number of segments is wrong or if segments don't
     *         start with "promocode".
     */
    @Override
    public PromoCodeResult parse(Uri uri) {
        // Null is turned into UriParseException, so parseOrDefault also falls back on a null uri.
        if (uri == null) {
            throw new UriParseException("The uri must not be null");
        }
        final List<String> segments = uri.getPathSegments();
        if (segments == null) {
            throw new UriParseException("The Uri has no path segments");
        }
        final int segmentCount = segments.size();
        if (segmentCount != 2) {
            throw new UriParseException("There should be exactly 2 path segments");
        }
        if (!UriConstants.PROMOCODE_SEGMENT.equals(segments.get(0))) {
            throw new UriParseException("The Uri should start with /" + UriConstants.PROMOCODE_SEGMENT);
        }
        final PromoCodeResult result = new PromoCodeResult();
        // The code is taken verbatim from the second segment; no format or case checks are
        // applied.
        result.promoCode = segments.get(1);
        return result;
    }
}
