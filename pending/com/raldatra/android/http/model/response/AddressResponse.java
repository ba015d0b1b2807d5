/*
 * Response model carrying a single Address.
 */
package com.raldatra.android.http.model.response;

import com.raldatra.android.http.model.Address;

public final class AddressResponse extends ApiResponse {
    public Address address;
}
