/*
 * Empty abstract supertype that the request body classes here extend.
 */
package com.raldatra.android.http.model.request;

public abstract class BaseRequest {
}
