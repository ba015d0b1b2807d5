/*
 * Decodes a resource id into a Bitmap, either plainly or with BitmapFactory options; BitmapLoader
 * uses both forms.
 */
package com.raldatra.android.util.bitmap.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public interface BitmapDecoder {

    Bitmap decodeResource(Resources res, int resourceId);

    Bitmap decodeResourceWithOptions(Resources res, int resourceId, BitmapFactory.Options opts);
}
