/*
 * Converts pixels to sp and truncates: 31 px at scaledDensity 2.0 gives 15.
 */
package com.norladex.three_d_secure.internal.utils

import android.content.Context

internal fun Int.pxToSp(context: Context): Int {
    val sp = this / context.resources.displayMetrics.scaledDensity
    return sp.toInt()
}
