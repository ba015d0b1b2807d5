package com.norladex.three_d_secure.uicustomisation.v2challenge

/**
 * Text and border styling for text boxes; every property is nullable and defaults to null.
 */
data class TextBoxCustomisation(
        val textSize: Int? = null,
        val textColor: Int? = null,
        val borderColor: Int? = null,
        val borderWidth: Int? = null,
        val borderRadius: Int? = null
)
