/*
 * Holds the toolbar title and colours for the V1 challenge screen and makes them Parcelable.
 * writeToParcel writes the title, then the text colour, then the background colour, and the
 * creator reads them back in that same order.
 */
package com.norladex.three_d_secure.uicustomisation.v1challenge

import android.os.Parcel
import android.os.Parcelable

data class V1ChallengeUiCustomisation(
        val toolbarTitle: String,
        val toolbarTitleTextColor: Int,
        val toolbarBackgroundColor: Int
) : Parcelable {

    class V1ChallengeUiCustomisationCreator : Parcelable.Creator<V1ChallengeUiCustomisation> {
        override fun createFromParcel(parcel: Parcel): V1ChallengeUiCustomisation {
            return V1ChallengeUiCustomisation(
                    toolbarTitle = parcel.readString()!!,
                    toolbarTitleTextColor = parcel.readInt(),
                    toolbarBackgroundColor = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<V1ChallengeUiCustomisation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<V1ChallengeUiCustomisation> = V1ChallengeUiCustomisationCreator()
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // Inside with(out) the receiver is the Parcel, so the this@ qualifier is needed to
            // reach the properties.
            writeString(this@V1ChallengeUiCustomisation.toolbarTitle)
            writeInt(this@V1ChallengeUiCustomisation.toolbarTitleTextColor)
            writeInt(this@V1ChallengeUiCustomisation.toolbarBackgroundColor)
        }
    }
}
