/*
 * Response model carrying only a Meta block.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Meta;

public class TokenResponse extends ApiResponse {
    public Meta meta;
}
