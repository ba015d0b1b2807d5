/*
 * Holds a full seat map answer (carriage groups, prices, train details and counts) and parcels it
 * by hand. writeToParcel writes each list as a count followed by its elements, then the scalar
 * fields. SeatMapResponseCreator reads that same sequence back, so the two methods must change
 * together.
 */
package com.raldatra.android.seatmap

import android.os.Parcel
import android.os.Parcelable

data class SeatMapResponse(
    val carriageGroups: List<CarriageGroup>,
    val priceList: List<Price>,
    val trainName: String,
    val trainNumber: String,
    val segmentDigest: String,
    val totalPassengers: Long,
    val totalCars: Long,
    val transportType: String,
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.let { out ->
            out.writeInt(this.carriageGroups.size)
            this.carriageGroups.forEach {
                // Each group writes itself inline into the same parcel, so its layout must match
                // what CarriageGroup.CREATOR consumes.
                it.writeToParcel(out, flags)
            }

            out.writeInt(this.priceList.size)
            this.priceList.forEach {
                it.writeToParcel(out, flags)
            }

            out.writeString(this.trainName)
            out.writeString(this.trainNumber)
            out.writeString(this.segmentDigest)
            out.writeLong(this.totalPassengers)
            out.writeLong(this.totalCars)
            out.writeString(this.transportType)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SeatMapResponse> = SeatMapResponseCreator()
    }

    class SeatMapResponseCreator : Parcelable.Creator<SeatMapResponse> {
        override fun createFromParcel(`in`: Parcel): SeatMapResponse {
            // The read order mirrors writeToParcel: the group count and groups, the price count
            // and prices, three strings, two longs, then a string.
            val carriageGroupsCount = `in`.readInt()
            val carriageGroups: MutableList<CarriageGroup> = mutableListOf()
            (0 until carriageGroupsCount).forEach { _ ->
                carriageGroups.add(CarriageGroup.CREATOR.createFromParcel(`in`))
            }

            // A count of zero or below gives an empty range, so the list stays empty.
            val pricesCount = `in`.readInt()
            val prices: MutableList<Price> = mutableListOf()
            (0 until pricesCount).forEach { _ ->
                prices.add(Price.CREATOR.createFromParcel(`in`))
            }

            // Named arguments are evaluated in the order written, which matches the write order,
            // and a null string throws through !!.
            return  SeatMapResponse(
                carriageGroups = carriageGroups,
                priceList = prices,
                trainName = `in`.readString()!!,
                trainNumber = `in`.readString()!!,
                segmentDigest = `in`.readString()!!,
                totalPassengers = `in`.readLong(),
                totalCars = `in`.readLong(),
                transportType = `in`.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SeatMapResponse?> {
            return arrayOfNulls(size)
        }

    }
}
