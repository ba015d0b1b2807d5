package com.raldatra.android.util;

import android.location.Location;

import rx.Single;

/**
 * Interface used to access the user's location.
 */
public interface LocationProvider {

    /**
     *
     * @return a {@link Single} containing the user last location
     */
    Single<Location> getLastLocation();

}
