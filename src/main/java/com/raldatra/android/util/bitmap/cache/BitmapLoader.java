/*
 * Shows drawable resources in ImageViews through a memory cache keyed by the resource id as a
 * string. On a cache hit, the bitmap is turned into a drawable and set at once on the calling
 * thread. On a miss, the resource is decoded on the provider's io scheduler, downsampled when a
 * target size is given, cached, and its drawable is set on the main thread. The key ignores width
 * and height, so whichever size is cached first is reused for every later request of that
 * resource.
 */
package com.raldatra.android.util.bitmap.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.ImageView;

import com.raldatra.android.util.scheduler.SchedulerProvider;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

public class BitmapLoader implements ImageViewLoader {

    private final BitmapCache memoryCache;
    private final BitmapDecoder decoder;
    private final SchedulerProvider scheduler;

    public BitmapLoader(BitmapCache memoryCache, BitmapDecoder decoder, SchedulerProvider scheduler) {
        this.memoryCache = memoryCache;
        this.decoder = decoder;
        this.scheduler = scheduler;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions, divided by it, above the
     * request, or 1 if the image already fits. Example: a 2000x1000 image for 300x200 gives halves
     * 1000 and 500. Both stay above the request at 1 and 2, but at 4 the height 125 falls under
     * 200, so the result is 4 and the image decodes at 500x250.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private static Drawable createDrawable(Resources resources, Bitmap bitmap) {
        // A non-null chunk means the bitmap holds nine-patch data, which gets a NinePatchDrawable
        // with empty padding and no name.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk == null) {
            return new BitmapDrawable(resources, bitmap);
        }
        return new NinePatchDrawable(resources, bitmap, chunk, new Rect(), null);
    }

    private Observable<Drawable> createDecodeObservable(final Resources resources, final int resourceId,
                                                          final int width, final int height) {
        return Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                // Decoding happens on subscription, so it runs on the io scheduler set in
                // loadImage, not when the observable is built.
                Bitmap bitmap = decodeBitmap(resources, resourceId, width, height);
                // Bitmaps without a nine-patch chunk are wrapped in a plain
                // BitmapDrawable instead.
                subscriber.onNext(createDrawable(resources, bitmap));
                memoryCache.put(String.valueOf(resourceId), bitmap);
                subscriber.onCompleted();
            }
        });
    }

    private Bitmap decodeBitmap(Resources resources, int resourceId, int viewWidth, int viewHeight) {
        // A zero for either size means no target, which is what loadInto always passes, so the
        // resource decodes at full size.
        if (viewWidth != 0 && viewHeight != 0) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This bounds-only pass fills options.outWidth and outHeight without keeping a bitmap.
            // calculateInSampleSize needs those values before the real decode.
            decoder.decodeResourceWithOptions(resources, resourceId, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, viewWidth, viewHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return decoder.decodeResourceWithOptions(resources, resourceId, options);
        }
        return decoder.decodeResource(resources, resourceId);
    }

    @Override
    public void loadInto(Resources resources, int resourceId, ImageView view) {
        loadImage(resources, resourceId, view, 0, 0);
    }

    public void loadImage(Resources resources, int resourceId, final ImageView view, int width, int height) {
        final String hash = String.valueOf(resourceId);
        final Bitmap bitmap = memoryCache.get(hash);
        if (bitmap != null) {
            view.setImageDrawable(createDrawable(resources, bitmap));
        } else {
            createDecodeObservable(resources, resourceId, width, height)
                    .subscribeOn(scheduler.io())
                    .observeOn(scheduler.mainThread())
                    .subscribe(new Observer<Drawable>() {
                           @Override
                           public void onCompleted() {
                           }

                           @Override
                           public void onNext(Drawable drawable) {
                               view.setImageDrawable(drawable);
                           }

                           // Errors are dropped, so a failed decode leaves the view showing
                           // whatever it had before.
                           @Override
                           public void onError(Throwable e) {
                           }
                       }
                    );
        }
    }
}
