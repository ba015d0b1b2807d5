/*
 * A price for one or more passengers, given in cents plus a currency. It can be read from JSON by
 * Gson and passed as a Parcelable. Gson maps the JSON key "passengerIds" onto passengerIDS, and
 * toPriceOption passes these values into a PriceOption.
 */
package com.raldatra.android.seatmap

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Price(
        val id: String,
        val cents: Long,
        val currency: String,
        val extra: String?,
        @SerializedName("passengerIds")
        val passengerIDS: List<String>) : Parcelable {

    /**
     * The second PriceOption argument is always an empty string. The other arguments come straight
     * from this price.
     */
    fun toPriceOption() : PriceOption {
        return PriceOption(id, "", cents, currency, passengerIDS, extra)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(cents)
        parcel.writeString(currency)
        parcel.writeString(extra)
        parcel.writeStringList(passengerIDS)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Price> = object : Parcelable.Creator<Price> {
            // id, currency and the passenger list go through !!, so a null read there throws. Only
            // extra may come back null.
            override fun createFromParcel(parcel: Parcel) = Price(
                    id = parcel.readString()!!,
                    cents = parcel.readLong(),
                    currency = parcel.readString()!!,
                    extra = parcel.readString(),
                    passengerIDS = parcel.createStringArrayList()!!)

            override fun newArray(size: Int) = arrayOfNulls<Price>(size)
        }
    }
}
