/*
 * PNR response that adds a Meta block to the inherited PNR data.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Meta;

public final class PnrsResponse extends UpdatePnrsResponse {
    public Meta meta;
}
