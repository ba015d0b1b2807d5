package com.raldatra.android.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class LinearLayoutUtils {
    /**
     * Updates the gravity of a {@link LinearLayout} and triggers a layout pass if necessary.
     * @param layout The layout to update.
     * @param gravity The new gravity of the layout.
     */
    public static void setLinearLayoutGravity(LinearLayout layout, int gravity) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

        // Params of other types are left untouched, so the call is a no-op for non-LinearLayout
        // parents or a detached layout.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).gravity = gravity;
            // Reassigning the same params object is what requests the layout pass; mutating the
            // field alone would not re-layout.
            layout.setLayoutParams(layoutParams);
        }
    }
}
