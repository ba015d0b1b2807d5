/*
 * Resolves a dimension resource id to whole pixels through the context's resources. It gives 0
 * rather than throwing when the id is not positive or the lookup fails.
 */
package com.raldatra.android.util.dimen_resource;

import android.content.Context;

public class ContextDimenResolver implements DimenResolver {

    Context context;

    public ContextDimenResolver(Context context) {
        this.context = context;
    }

    /**
     * Ids of zero or less are not looked up and yield 0, as a failed lookup does.
     */
    @Override
    public int getDimen(int dimenResId) {
        if (dimenResId > 0) {
            try {
                // getDimensionPixelSize rounds to whole pixels and gives at least 1 for a nonzero
                // size.
                return context.getResources().getDimensionPixelSize(dimenResId);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }
}
