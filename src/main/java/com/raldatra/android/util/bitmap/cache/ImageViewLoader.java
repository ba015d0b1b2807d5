/*
 * Shows the image for a resource id in an ImageView.
 */
package com.raldatra.android.util.bitmap.cache;

import android.content.res.Resources;
import android.widget.ImageView;

public interface ImageViewLoader {
    void loadInto(Resources resources, int resourceId, ImageView view);
}
