/*
 * Immutable summary of one booking: its journey, two booking codes, a carrier, a title and a
 * refund flag, all set once in the constructor.
 */
package com.raldatra.android.model;

import com.raldatra.android.http.model.Gender;

public final class BookingSummary {
    public final Journey journey;
    public final String pnrReference;
    public final String pnrCode;
    public final Gender carrier;
    public final String title;
    public final boolean refundable;

    public BookingSummary(Journey journey, String pnrReference, String pnrCode, Gender carrier, String title,
            Boolean refundable) {
        this.journey = journey;
        this.pnrReference = pnrReference;
        this.pnrCode = pnrCode;
        this.carrier = carrier;
        this.title = title;
        // The Boolean argument is unboxed here, so passing null throws a NullPointerException.
        this.refundable = refundable;
    }
}
