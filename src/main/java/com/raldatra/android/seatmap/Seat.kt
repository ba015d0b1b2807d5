/*
 * Holds one seat's position, size, availability, number and price ids, and writes them to a Parcel
 * in a fixed order. SeatCreator reads the same order back to rebuild the seat.
 */
package com.raldatra.android.seatmap

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Seat(
    val direction: Long,
    val column: Long,
    val row: Long,
    val width: Long,
    val height: Long,
    val available: Boolean,
    val seatNumber: String,
    @SerializedName("priceIds") val priceIDS: List<String>,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // SeatCreator reads these fields in exactly this order, so reordering any write puts
        // values into the wrong fields.
        dest.writeLong(this.direction)
        dest.writeLong(this.column)
        dest.writeLong(this.row)
        dest.writeLong(this.width)
        dest.writeLong(this.height)
        // Availability is stored as the int 1 or 0, and the creator treats any non-zero int as
        // true.
        dest.writeInt(if (this.available) 1 else 0)
        dest.writeString(this.seatNumber)
        dest.writeStringList(this.priceIDS)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Seat> = SeatCreator()
    }

    class SeatCreator : Parcelable.Creator<Seat> {
        /**
         * A null parcel, or a null seat number or price list inside it, throws through the !!
         * assertions.
         */
        override fun createFromParcel(`in`: Parcel?): Seat {
            return Seat(
                `in`!!.readLong(),
                `in`.readLong(),
                `in`.readLong(),
                `in`.readLong(),
                `in`.readLong(),
                `in`.readInt() != 0,
                `in`.readString()!!,
                `in`.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<Seat?> {
            return arrayOfNulls(size)
        }

    }
}
