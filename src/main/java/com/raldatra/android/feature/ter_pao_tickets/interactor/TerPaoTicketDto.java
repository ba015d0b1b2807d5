/*
 * JSON model for a ticket. Gson maps the barcode, picture and label keys into final fields, and
 * @Parcel lets TerPaoTicketDto$$Parcelable carry it through a Parcel.
 */
package com.raldatra.android.feature.ter_pao_tickets.interactor;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TerPaoTicketDto {

    @SerializedName("barcode")
    public final String barcode;

    @SerializedName("picture")
    public final String picture;

    @SerializedName("label")
    public final TerPaoTicketLabelDto label;

    public TerPaoTicketDto(String barcode, String picture, TerPaoTicketLabelDto label) {
        this.barcode = barcode;
        this.picture = picture;
        this.label = label;
    }
}
