/*
 * Chooses which session parser reads a response by looking at its Content-Type header. Each check
 * is a substring test, tried in the order Cardinal, Adyen V1, Adyen V2, and the first match wins.
 * A header matching none makes createConverter throw, which ConverterCallback turns into onError.
 */
package com.norladex.three_d_secure.internal.session

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.SessionStateException
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.session.adyen.v1.AdyenV1SessionResponseParser
import com.norladex.three_d_secure.internal.session.adyen.v2.AdyenV2SessionResponseParser
import com.norladex.three_d_secure.internal.session.cardinal.CardinalSessionResponseParser
import okhttp3.Response

internal class SessionResponseConverter(
    private val cardinalSessionConverter: NetworkClient.ResponseConverter<SessionDomain>,
    private val adyenV1SessionConverter: NetworkClient.ResponseConverter<SessionDomain>,
    private val adyenV2SessionConverter: NetworkClient.ResponseConverter<SessionDomain>
) : NetworkClient.ResponseConverter.ResponseConverterFactory<SessionDomain> {

    override fun createConverter(response: Response): NetworkClient.ResponseConverter<SessionDomain> {
        // A missing header becomes the text N/A, so sessionType is never null here, and that text
        // appears in the error message when nothing matches.
        val sessionType: String? = response.header("Content-Type") ?: "N/A"
        return when {
            // Uses contains rather than equality, so a header carrying extra parameters such as a
            // charset suffix still matches.
            sessionType?.contains(ContentType.CARDINAL.contentType) == true -> {
                this.cardinalSessionConverter
            }

            sessionType?.contains(ContentType.ADYEN_V1.contentType) == true -> {
                this.adyenV1SessionConverter
            }

            sessionType?.contains(ContentType.ADYEN_V2.contentType) == true -> {
                this.adyenV2SessionConverter
            }

            else -> {
                throw SessionStateException("Unknown session response content type: $sessionType")
            }
        }
    }

    companion object SessionResponseConverterFactoryProvider {

        /**
         * All three parsers are built from the same Gson instance.
         */
        fun create(gson: Gson): SessionResponseConverter {
            return SessionResponseConverter(
                CardinalSessionResponseParser.create(gson),
                AdyenV1SessionResponseParser.create(gson),
                AdyenV2SessionResponseParser.create(gson)
            )
        }
    }
}
