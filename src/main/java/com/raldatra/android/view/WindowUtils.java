/*
 * Applies a clamped screen-brightness override to a window's attributes.
 */
package com.raldatra.android.view;

import android.view.Window;
import android.view.WindowManager;

public final class WindowUtils {
    public static void setScreenBrightness(Window window, float value) {
        // Values over 0.99 are capped at 0.99, and negatives become -1, which means no override,
        // so the system brightness applies.
        if (value > 0.99f) {
            value = 0.99f;
        } else if (value < 0f) {
            value = -1f;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = value;
        window.setAttributes(layoutParams);
    }
}
