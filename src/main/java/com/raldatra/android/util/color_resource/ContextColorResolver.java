/*
 * Resolves color resource ids through the resources of a Context.
 */
package com.raldatra.android.util.color_resource;

import android.content.Context;

public class ContextColorResolver implements ColorResolver {

    Context context;

    public ContextColorResolver(Context context) {
        this.context = context;
    }

    @Override
    public int getColor(int colorResId) {
        // Ids of zero or below, and any failed lookup, give 0 instead of an exception.
        if (colorResId > 0) {
            try {
                return context.getResources().getColor(colorResId);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else
        {
            return 0;
        }
    }
}
