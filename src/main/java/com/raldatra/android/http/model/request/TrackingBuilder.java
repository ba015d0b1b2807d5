package com.raldatra.android.http.model.request;

/**
 * Interface which brings the possibility to set meta-information about a tracking
 * event.
 *
 * @param <T> the type of the parent builder.
 */
public interface TrackingBuilder<T extends TrackingBuilder> {
    /**
     * Sets the source that is sent with the request as tracking metadata.
     */
    T setSource(String source);

    /**
     * Sets the key sent as "correlation_key" with the request.
     */
    T setCorrelationKey(String correlationKey);
}
