/*
 * Reads the orientation from the context's configuration at each call, so the answer follows
 * rotation.
 */
package com.raldatra.android.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells the screen's orientation. As an {@link Availability} it is enabled in landscape, where the
 * onboarding illustration has no room and is hidden.
 */
public class OrientationHelper implements Availability {

    private final Context context;

    public OrientationHelper(Context context) {
        this.context = context;
    }

    public boolean isPortrait() {
        // Any orientation but landscape, including an undefined one, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean isEnabled() {
        return !isPortrait();
    }
}
