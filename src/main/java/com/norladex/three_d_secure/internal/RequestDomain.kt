/*
 * Wraps a request URL as a Parcelable so it can travel in an Intent or Bundle.
 */
package com.norladex.three_d_secure.internal

import android.os.Parcel
import android.os.Parcelable

internal data class RequestDomain(val url: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
    }

    class RequestDomainCreator : Parcelable.Creator<RequestDomain> {
        /**
         * Reads back the single string writeToParcel wrote; a null there throws
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel) = RequestDomain(parcel.readString()!!)

        override fun newArray(arraySize: Int): Array<RequestDomain?> = arrayOfNulls(arraySize)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestDomain> = RequestDomainCreator()
    }
}
