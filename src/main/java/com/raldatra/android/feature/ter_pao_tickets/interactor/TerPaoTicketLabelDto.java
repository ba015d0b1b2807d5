/*
 * JSON model for a ticket label. Gson fills each final field from the key named in
 * @SerializedName, and @Parcel lets TerPaoTicketLabelDto$$Parcelable carry it through a Parcel.
 */
package com.raldatra.android.feature.ter_pao_tickets.interactor;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class TerPaoTicketLabelDto {

    @SerializedName("journey")
    public final String journey;

    @SerializedName("direction")
    public final String direction;

    @SerializedName("travelClass")
    public final String travelClass;

    /**
     * The two list fields are the only non-string fields and the only ones the parcel wrapper
     * encodes with a length prefix.
     */
    @SerializedName("passengerTypes")
    public final List<String> passengerTypes;

    @SerializedName("periodOfUse")
    public final List<String> periodOfUse;

    @SerializedName("customerName")
    public final String customerName;

    @SerializedName("customerBirthdate")
    public final String customerBirthdate;

    @SerializedName("price")
    public final String price;

    @SerializedName("fareName")
    public final String fareName;

    @SerializedName("fare")
    public final String fare;

    @SerializedName("distance")
    public final String distance;

    @SerializedName("purchaseDate")
    public final String purchaseDate;

    @SerializedName("vias")
    public final String vias;

    /**
     * Arguments follow the field order. The parcel wrapper relies on this order when it rebuilds a
     * label.
     */
    public TerPaoTicketLabelDto(String journey, String direction, String travelClass, List<String> passengerTypes, List<String> periodOfUse, String customerName, String customerBirthdate, String price, String fareName, String fare, String distance, String purchaseDate, String vias) {
        this.journey = journey;
        this.direction = direction;
        this.travelClass = travelClass;
        // Collections.unmodifiableList wraps the given list as a read-only view rather than a
        // copy, so later changes to the caller's list show through. It throws NullPointerException
        // on null, so both list arguments must be non-null when this constructor runs.
        this.passengerTypes = Collections.unmodifiableList(passengerTypes);
        this.periodOfUse = Collections.unmodifiableList(periodOfUse);
        this.customerName = customerName;
        this.customerBirthdate = customerBirthdate;
        this.price = price;
        this.fareName = fareName;
        this.fare = fare;
        this.distance = distance;
        this.purchaseDate = purchaseDate;
        this.vias = vias;
    }
}
