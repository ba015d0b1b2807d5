package com.norladex.three_d_secure.uicustomisation.v2challenge

/**
 * Text and heading size and colour for labels, all defaulting to null.
 */
data class LabelCustomisation(
        val textSize: Int? = null,
        val textColor: Int? = null,
        val headingTextSize: Int? = null,
        val headingTextColor: Int? = null
)
