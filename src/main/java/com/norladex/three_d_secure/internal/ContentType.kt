/*
 * Media types that identify each supported 3DS session format, one per flow and version.
 */
package com.norladex.three_d_secure.internal

internal enum class ContentType(val contentType: String) {
    /**
     * The V1 legacy 3DS handler
     */
    LEGACY("application/vnd.trainline.threedsecure.redirectionflow.v1+json"),

    /**
     * The Cardinal 3DS handler
     */
    CARDINAL("application/vnd.trainline.threedsecure.cardinalhybrid.v1+json"),

    ADYEN_V1("application/vnd.trainline.threedsecure.adyen.v1+json"),

    ADYEN_V2("application/vnd.trainline.threedsecure.adyen.v2+json");

    companion object {
        /**
         * Built once from values() in declaration order, so it stays in step whenever a constant
         * is added.
         */
        val contentTypes = values().map { it.contentType }
    }
}
