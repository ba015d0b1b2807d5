/*
 * Immutable bundle of everything TerPaoFragment.bind puts on screen, filled once through the
 * constructor and read through public final fields.
 */
package com.raldatra.android.feature.ter_pao_tickets.model;

import android.graphics.Bitmap;

/**
 * What the TER/PAO ticket screen shows: the decoded ticket picture, the barcode text and the
 * label lines, already formatted for display.
 */
public class TerPaoTicketViewModel {
    /**
     * Already decoded, so binding only hands it to an ImageView.
     */
    public final Bitmap ticketImage;
    /**
     * Raw text, not an image; the fragment encodes it into an Aztec barcode when binding, sized to
     * the barcode dimension.
     */
    public final String barcode;
    /**
     * For each of these strings, TerPaoFragment hides the TextView when the value is null or
     * empty, so a missing line leaves no gap.
     */
    public final String customerName;
    public final String customerDateOfBirth;
    public final String periodOfUse;
    public final String passengerTypes;
    public final String purchaseDate;
    public final String direction;
    public final String price;
    public final String priceClassName;
    public final String fareName;
    public final String journey;
    public final String vias;
    public final String travelClass;

    /**
     * The parameter order differs from the order bind displays them in; swapping two strings still
     * compiles but shows them under the wrong labels.
     */
    public TerPaoTicketViewModel(Bitmap ticketImage, String barcode, String customerName, String customerDateOfBirth,
                                 String periodOfUse, String passengerTypes, String purchaseDate, String direction,
                                 String price, String priceClassName, String fareName, String journey, String vias,
                                 String travelClass) {
        this.ticketImage = ticketImage;
        this.barcode = barcode;
        this.customerName = customerName;
        this.customerDateOfBirth = customerDateOfBirth;
        this.periodOfUse = periodOfUse;
        this.passengerTypes = passengerTypes;
        this.purchaseDate = purchaseDate;
        this.direction = direction;
        this.price = price;
        this.priceClassName = priceClassName;
        this.fareName = fareName;
        this.journey = journey;
        this.vias = vias;
        this.travelClass = travelClass;
    }
}
