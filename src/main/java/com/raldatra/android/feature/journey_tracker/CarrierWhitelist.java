/*
 * Matches carriers against a comma-separated list of codes by each carrier's serialized name, for
 * a single carrier or for any carrier in a collection.
 */
package com.raldatra.android.feature.journey_tracker;

import com.raldatra.android.http.model.Carrier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public final class CarrierWhitelist {

    private final Collection<String> carrierCodes;

    /**
     * Splitting on a comma plus trailing spaces turns "A, B,C" into A, B and C; null gives an
     * empty list, so no carrier is supported.
     */
    public CarrierWhitelist(String comaSeparatedCarrierCodes) {
        carrierCodes = comaSeparatedCarrierCodes != null ? Arrays.asList(comaSeparatedCarrierCodes.split(",[ ]*")) : new ArrayList<String>();
    }

    public boolean isSupported(Carrier carrier) {
        return carrier != null && carrierCodes.contains(Carrier.getSerializedName(carrier));
    }

    boolean hasSupportedCarrier(Collection<Carrier> carriers) {
        for (Carrier carrier : carriers) {
            if (carrier == null) {
                continue;
            }
            String name = Carrier.getSerializedName(carrier);
            if (carrierCodes.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
