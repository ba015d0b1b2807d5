/*
 * Unchecked exception for content URIs a provider does not handle. Its messages start with
 * "Unknown uri:" and can add a reason after "because".
 */
package com.raldatra.android.provider;

import android.net.Uri;

class UnknownUriException extends UnsupportedOperationException {

    public UnknownUriException(final Uri uri) {
        this("Unknown uri: " + uri);
    }

    public UnknownUriException(final Uri uri, final String reason) {
        this("Unknown uri: " + uri + ", because " + reason);
    }

    protected UnknownUriException(final String detailMessage) {
        super(detailMessage);
    }
}
