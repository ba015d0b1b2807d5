package com.raldatra.android.http.model.request;

/**
 * Supertype for the Server Request Bodies.
 */
public abstract class ApiRequest {

}
