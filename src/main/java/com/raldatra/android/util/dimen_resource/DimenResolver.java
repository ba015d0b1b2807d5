package com.raldatra.android.util.dimen_resource;

/**
 * Wrapper around context.getResources().getDimensionPixelSize().
 */
public interface DimenResolver {
    /**
     * Returns the resolved dimension in pixels.
     */
    int getDimen(int dimenResId);
}
