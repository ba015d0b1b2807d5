/*
 * Outcome of FormControl.validate: required value missing, regex mismatch, or success.
 */
package com.raldatra.android.feature.management_information.controls;

public enum ValidationResult {
  MANDATORY, FAILURE, SUCCESS
}
