/*
 * A placed element in a deck grid, with type, direction, position and size, written to and read
 * from a Parcel by hand in one fixed field order.
 */
package com.raldatra.android.seatmap

import android.os.Parcel
import android.os.Parcelable

data class Decoration(
        val type: ElementTypeDto,
        val direction: Long,
        val column: Long,
        val row: Long,
        val width: Long,
        val height: Long) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum is stored by its constant name, so reading it back depends on that name still
        // existing in ElementTypeDto.
        parcel.writeString(type.name)
        parcel.writeLong(direction)
        parcel.writeLong(column)
        parcel.writeLong(row)
        parcel.writeLong(width)
        parcel.writeLong(height)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Decoration> = object : Parcelable.Creator<Decoration> {
            // valueOf throws IllegalArgumentException for a name that matches no constant.
            override fun createFromParcel(parcel: Parcel) = Decoration(
                    type = ElementTypeDto.valueOf(parcel.readString()!!),
                    direction = parcel.readLong(),
                    column = parcel.readLong(),
                    row = parcel.readLong(),
                    width = parcel.readLong(),
                    height = parcel.readLong())

            override fun newArray(size: Int) = arrayOfNulls<Decoration>(size)
        }
    }
}
