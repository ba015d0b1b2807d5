/*
 * Implements BitmapDecoder directly on BitmapFactory.decodeResource, with no caching.
 */
package com.raldatra.android.util.bitmap.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceBitmapDecoder implements BitmapDecoder {

    @Override
    public Bitmap decodeResource(Resources res, int resourceId) {
        return BitmapFactory.decodeResource(res, resourceId);
    }

    @Override
    public Bitmap decodeResourceWithOptions(Resources res, int resourceId, BitmapFactory.Options opts) {
        // With inJustDecodeBounds set, BitmapFactory fills opts.outWidth and outHeight and returns
        // null instead of a bitmap.
        return BitmapFactory.decodeResource(res, resourceId, opts);
    }
}
