/*
 * A shared layout-change listener that, on Lollipop and above, confines a view's background
 * hotspot to a square centred in the view after each layout.
 */
package com.raldatra.android.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.raldatra.android.util.BuildVersion;

public final class ViewHotspots {
    public static final View.OnLayoutChangeListener hotspotListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (BuildVersion.hasLollipop()) {
                Drawable background = v.getBackground();

                int width = v.getWidth();
                int height = v.getHeight();

                // Half-side of the largest square that fits in a circle of the view's smaller
                // half-extent; e.g. 200x100 gives 100/2=50, then 50/1.414 truncates to 35, so the
                // bounds are (65,15)-(135,85).
                int maxScale = (int) (Math.min(width, height) / 2 / Math.sqrt(2.0));

                background.setHotspotBounds(width / 2 - maxScale,
                        height / 2 - maxScale,
                        width / 2 + maxScale,
                        height / 2 + maxScale);
            }
        }
    };
}
