/*
 * Concrete account response that uses only the fields and getters inherited from
 * AccountBaseResponse.
 */
package com.raldatra.android.http.model.response;

public final class AccountResponse extends AccountBaseResponse {

}
