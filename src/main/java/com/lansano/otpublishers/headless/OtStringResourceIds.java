package com.lansano.otpublishers.headless;

/**
 * This holds a single string resource id, a compile-time constant copied into callers, so they
 * must be recompiled if it changes.
 */
public final class OtStringResourceIds {

    // String resource id referenced by the SDK.
    public final static int appStringResId = 2131821239;
}
