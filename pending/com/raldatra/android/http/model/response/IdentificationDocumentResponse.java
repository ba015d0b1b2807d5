/*
 * Response model carrying one IdentificationDocument together with an array of addresses.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Address;
import com.raldatra.android.http.model.IdentificationDocument;

public final class IdentificationDocumentResponse extends ApiResponse {
    public Address[] addresses;
    public IdentificationDocument identificationDocument;
}
