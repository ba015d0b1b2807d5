/*
 * Contract for turning a color resource id into a color integer.
 */
package com.raldatra.android.util.color_resource;

/**
 * Wrapper around context.getResources().getColor().
 */
public interface ColorResolver {
    int getColor(int colorResId);
}
