package com.norladex.three_d_secure.uicustomisation.v2challenge

/**
 * Toolbar colours, text size, title and cancel text, each nullable with a null default.
 */
data class ToolbarCustomisation(
        val textColor: Int? = null,
        val textSize: Int? = null,
        val backgroundColor: Int? = null,
        val title: String? = null,
        val cancelText: String? = null
)
