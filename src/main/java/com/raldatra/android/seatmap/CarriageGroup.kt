/*
 * Holds the cars of one group as a Parcelable, writing the car count and then each Car inline.
 */
package com.raldatra.android.seatmap

import android.os.Parcel
import android.os.Parcelable

data class CarriageGroup(val cars: List<Car>) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cars.size)
        cars.forEach { it.writeToParcel(parcel, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarriageGroup> = object : Parcelable.Creator<CarriageGroup> {
            // A count of 2 runs Car.CREATOR twice, and each call reads that car's nested decks
            // before the next car begins.
            override fun createFromParcel(parcel: Parcel) =
                    CarriageGroup(cars = MutableList(parcel.readInt()) { Car.CREATOR.createFromParcel(parcel) })

            override fun newArray(size: Int) = arrayOfNulls<CarriageGroup>(size)

        }
    }
}
