/*
 * Formats a color int as #RRGGBB and drops alpha, so -1 gives #FFFFFF.
 */
package com.norladex.three_d_secure.internal.utils

import java.util.Locale

internal fun Int.toHexColor(): String = String.format(Locale.ROOT, "#%06X", (0xFFFFFF and this))
