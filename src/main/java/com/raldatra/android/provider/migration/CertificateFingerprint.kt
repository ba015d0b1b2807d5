package com.raldatra.android.provider.migration

/**
 * The hash must stay uppercase hex without separators, because it is compared by exact string
 * equality.
 */
class CertificateFingerprint {
    // SHA-256 fingerprint of the signing certificate the caller app must have
    val hash: String = "4E1540C4FEA723E6BCA69ABEFB7F1B32B36836E7A0E1FF198960B98CC65E0896"

}
