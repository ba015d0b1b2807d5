/*
 * Runtime-retained annotation for fields that carries a date string readable by reflection; @Keep
 * preserves it through code shrinking.
 */
package com.raldatra.android.annotation;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates a field with its release date.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@Keep
public @interface ReleaseDate {
    String date();
}
