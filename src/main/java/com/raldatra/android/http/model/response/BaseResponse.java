package com.raldatra.android.http.model.response;

/**
 * The root class for all model responses.
 */
public abstract class BaseResponse {}
