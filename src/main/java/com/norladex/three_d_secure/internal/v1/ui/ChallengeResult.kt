/*
 * Outcome of a challenge, parcelled into the activity's result intent: either Completed or an
 * Error that carries a diagnostic message.
 */
package com.norladex.three_d_secure.internal.v1.ui

import android.os.Parcel
import android.os.Parcelable

sealed class ChallengeResult : Parcelable {

    data class Error(val message: String) : ChallengeResult() {
        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR = ErrorResultCreator()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }

        override fun describeContents(): Int {
            return 0
        }

        class ErrorResultCreator : Parcelable.Creator<Error> {
            override fun createFromParcel(parcel: Parcel): Error {
                // The writer always stores a non-null message, so the non-null assertion holds for
                // parcels written by this class.
                return Error(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Error?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Completed : ChallengeResult() {
        @Suppress("unused")
        @JvmField
        val CREATOR = CompletedCreator()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A marker int gives the parcel content, and the creator reads it back to keep the
            // parcel position in step.
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        class CompletedCreator : Parcelable.Creator<Completed> {
            override fun createFromParcel(parcel: Parcel): Completed {
                parcel.readInt()
                // Returns the singleton, so identity checks against Completed still hold after
                // unparcelling.
                return Completed
            }

            override fun newArray(size: Int): Array<Completed?> {
                return arrayOfNulls(size)
            }
        }
    }
}
