/*
 * Carries a v1 challenge across a Parcel: writeToParcel writes the four form strings and then the
 * nested request, and CREATOR reads them back in exactly that order, so the two must change
 * together.
 */
package com.norladex.three_d_secure.internal.v1

import android.os.Parcel
import android.os.Parcelable
import com.norladex.three_d_secure.internal.RequestDomain

/**
 * A 3-D Secure v1 challenge: the form the challenge screen posts to the ACS ([acsUrl] with
 * PaReq, TermUrl and MD) and the request that completes the authentication afterwards.
 */
internal data class ChallengeResponse(
    val acsUrl: String,
    val paReq: String,
    val termUrl: String,
    val md: String,
    val authenticationRequest: RequestDomain,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(acsUrl)
        out.writeString(paReq)
        out.writeString(termUrl)
        out.writeString(md)
        out.writeParcelable(authenticationRequest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChallengeResponse> {
            // Reads in the order writeToParcel wrote. Each !! turns a missing string or request
            // into a NullPointerException, and the RequestDomain class loader lets the nested
            // parcelable be found.
            override fun createFromParcel(parcel: Parcel) = ChallengeResponse(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable(RequestDomain::class.java.classLoader)!!,
            )

            override fun newArray(size: Int): Array<ChallengeResponse?> = arrayOfNulls(size)
        }
    }
}
