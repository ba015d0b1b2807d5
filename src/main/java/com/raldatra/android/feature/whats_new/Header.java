/*
 * Empty marker type for headers; SkylineHeader is its one implementation.
 */
package com.raldatra.android.feature.whats_new;

public interface Header {
}
