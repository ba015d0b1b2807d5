/*
 * Exposes a map of parameters keyed by T with values V.
 */
package com.raldatra.android.feature.analytics

interface ParamsSource<T, V> {
    val params: Map<T, V>
}
