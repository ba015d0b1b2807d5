/*
 * Supplies a typed value on demand; LeanplumVariable implements it over a Leanplum Var.
 */
package com.raldatra.android.analytics.leanplum

interface LeanplumValue<T> {
  fun value(): T
}
