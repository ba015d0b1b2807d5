/*
 * A deck of a car, holding its grid size, seats and decorations, written to a Parcel by hand.
 * writeToParcel and CREATOR must stay in lockstep. Each list is written as a count followed by its
 * items inline, and the reader rebuilds the items by calling Seat.CREATOR and Decoration.CREATOR
 * directly.
 */
package com.raldatra.android.seatmap

import android.os.Parcel
import android.os.Parcelable

data class Deck(
        val order: Long,
        val referenceStretch: Long,
        val name: String,
        val rows: Long,
        val columns: Long,
        val seats: List<Seat>,
        val decorations: List<Decoration>,
        val totalSeatsAvailable: Long) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(order)
        parcel.writeLong(referenceStretch)
        parcel.writeString(name)
        parcel.writeLong(rows)
        parcel.writeLong(columns)
        // For 3 seats and 1 decoration the layout is: int 3, three seat records, int 1, one
        // decoration record, then totalSeatsAvailable.
        parcel.writeInt(seats.size)
        seats.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(decorations.size)
        decorations.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeLong(totalSeatsAvailable)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Deck> = object : Parcelable.Creator<Deck> {
            // Reads run in argument order, matching the writes. A null name throws at the !!.
            override fun createFromParcel(parcel: Parcel) = Deck(
                    order = parcel.readLong(),
                    referenceStretch = parcel.readLong(),
                    name = parcel.readString()!!,
                    rows = parcel.readLong(),
                    columns = parcel.readLong(),
                    seats = MutableList(parcel.readInt()) { Seat.CREATOR.createFromParcel(parcel) },
                    decorations = MutableList(parcel.readInt()) { Decoration.CREATOR.createFromParcel(parcel) },
                    totalSeatsAvailable = parcel.readLong())

            override fun newArray(size: Int) = arrayOfNulls<Deck>(size)
        }
    }
}
