package com.raldatra.android.widget;

import android.annotation.TargetApi;
import android.widget.TextView;

import com.raldatra.android.util.BuildVersion;

public final class TextAppearanceHelper {

    /**
     * Change the text appearance for a {@link TextView}, using {@link TextView#setTextAppearance(int)}
     * where available and the older context-based variant otherwise.
     *
     * @param view the {@link TextView} to change the text appearance.
     * @param resid the text appearance resource identifier.
     */
    @TargetApi(23)
    public static void setTextAppearanceCompat(TextView view, int resid) {
        // On Marshmallow and later the context-free overload is used. Older releases only offer
        // the context-based one.
        if (BuildVersion.isAtLeastMarshmallow()) {
            view.setTextAppearance(resid);
        } else {
            view.setTextAppearance(view.getContext(), resid);
        }
    }
}
