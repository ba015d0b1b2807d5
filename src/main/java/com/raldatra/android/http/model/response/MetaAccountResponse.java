/*
 * Account response variant with no members of its own beyond those of AccountBaseResponse.
 */
package com.raldatra.android.http.model.response;

public final class MetaAccountResponse extends AccountBaseResponse {

}
