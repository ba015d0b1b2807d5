/*
 * Small static helpers for TextView: replace only the left compound drawable, set text or hide the
 * view when the text is empty, and read the text as a String.
 */
package com.raldatra.android.widget;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

public final class TextViewHelper {

    public static void setLeftDrawableRes(final TextView text, final int drawableRes) {
        // Resource id 0 means no drawable, which clears the left slot.
        setLeftDrawable(text, (drawableRes != 0) ? AppCompatResources.getDrawable(text.getContext(), drawableRes) : null);
    }

    public static void setLeftDrawable(final TextView text, final Drawable drawable) {
        final Drawable[] oldDrawables = text.getCompoundDrawables();
        // Top, right and bottom (indices 1 to 3) are kept as they were; only the left drawable is
        // replaced.
        text.setCompoundDrawablesWithIntrinsicBounds(drawable, oldDrawables[1], oldDrawables[2], oldDrawables[3]);
    }

    public static void setTextOrHide(final TextView view, final CharSequence text) {
        // Null or empty text hides the view with GONE and leaves its previous text in place.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    public static String getText(final TextView text) {
        final CharSequence value = text.getText();
        return (value != null) ? value.toString() : null;
    }
}
