/*
 * Holds an elliptic-curve public key that Gson fills from the JSON members kty, crv, x and y.
 * Equality compares all four fields, and toString labels each value with its JSON member name.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.annotations.SerializedName

internal class AdyenSdkEphemeralKey {

    /**
     * The property named crv receives the JSON kty member, and kty receives crv. getCrv, getKty
     * and toString read them crosswise, so each reports its own JSON member.
     */
    @SerializedName("kty")
    private var crv: String? = null

    @SerializedName("crv")
    private var kty: String? = null

    @SerializedName("x")
    private var xCoordinate: String? = null

    @SerializedName("y")
    private var yCoordinate: String? = null

    fun getCrv() = kty

    fun getKty() = crv

    fun getXCoordinate() = xCoordinate

    fun getYCoordinate() = yCoordinate

    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other !is AdyenSdkEphemeralKey) return false

        return (

                crv == other.crv &&
                kty == other.kty &&
                xCoordinate == other.xCoordinate &&
                yCoordinate == other.yCoordinate

                )

    }

    override fun hashCode(): Int {

        // Every field is forced non-null, so hashing a key parsed from JSON that lacks any of the
        // four members throws NullPointerException.
        var result = crv!!.hashCode()

        result = 31 * result + kty!!.hashCode()

        result = 31 * result + xCoordinate!!.hashCode()

        result = 31 * result + yCoordinate!!.hashCode()

        return result

    }

    override fun toString(): String {

        return "AdyenSdkEphemeralKey(" +
                "kty=$crv, " +
                "crv=$kty, " +
                "x=$xCoordinate, " +
                "y=$yCoordinate)"

    }

}
