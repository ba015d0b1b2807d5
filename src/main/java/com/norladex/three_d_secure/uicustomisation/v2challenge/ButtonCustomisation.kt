package com.norladex.three_d_secure.uicustomisation.v2challenge

/**
 * Button style values, each nullable and null unless given.
 */
data class ButtonCustomisation(
        val textSize: Int? = null,
        val textColor: Int? = null,
        val backgroundColor: Int? = null,
        val cornerRadius: Int? = null
)
