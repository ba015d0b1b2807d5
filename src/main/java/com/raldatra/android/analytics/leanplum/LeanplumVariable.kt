/*
 * Defines a Leanplum Var with its default at construction; value() reads the Var's current value.
 */
package com.raldatra.android.analytics.leanplum

import com.leanplum.Var

class LeanplumVariable<T>(property: String, defaultValue: T) : LeanplumValue<T> {
  private val variable = Var.define(property, defaultValue)

  override fun value(): T = variable.value()
}
