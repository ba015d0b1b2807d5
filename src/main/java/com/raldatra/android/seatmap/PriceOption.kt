/*
 * A price offer, in cents, for the listed passengers.
 */
package com.raldatra.android.seatmap

data class PriceOption(
    val id: String,
    val label: String,
    val cents: Long,
    val currency: String,
    val passengerIDS: List<String>,
    val extra: String?
)
