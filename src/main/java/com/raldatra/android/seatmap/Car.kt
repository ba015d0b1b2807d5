/*
 * A car in a seat map that can be written to a Parcel. Fields are written in a fixed order, and
 * CREATOR reads them back in that same order. Decks are nested as a count followed by each Deck's
 * own parcel data.
 */
package com.raldatra.android.seatmap

import android.os.Parcel
import android.os.Parcelable

data class Car(
        val carName: String,
        val carNumber: String?,
        val decks: List<Deck>,
        val order: Long,
        val totalSeatsAvailable: Long) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(carName)
        parcel.writeString(carNumber)
        parcel.writeInt(decks.size)
        decks.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeLong(order)
        parcel.writeLong(totalSeatsAvailable)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Car> = object : Parcelable.Creator<Car> {
            // Kotlin evaluates these named arguments from top to bottom, so their order must match
            // writeToParcel. A null carName throws at the !!.
            override fun createFromParcel(parcel: Parcel) = Car(
                    carName = parcel.readString()!!,
                    carNumber = parcel.readString(),
                    decks = MutableList(parcel.readInt()) { Deck.CREATOR.createFromParcel(parcel) },
                    order = parcel.readLong(),
                    totalSeatsAvailable = parcel.readLong())

            override fun newArray(size: Int) = arrayOfNulls<Car>(size)
        }
    }
}
