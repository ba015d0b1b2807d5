package com.raldatra.android.util.bitmap.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * This BitmapDecoder class helps your application decode large bitmaps into memory.
 */
public class BitmapDecoder {

	/**
	 * Picks the largest power of two that keeps both halved dimensions at or above the request.
	 * For example, 4000x3000 with a 500x500 request stops at 4, since 2000/8 = 250 is under 500,
	 * giving a 1000x750 bitmap.
	 */
	private int calculateSampleSize(BitmapFactory.Options options,
			int reqWidth,
			int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// If the image already fits within the request, it is decoded at full size with a sample
		// size of 1.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}


	/**
	 * The first pass only fills outWidth and outHeight without allocating pixels. The sample size
	 * has to be set before the second pass, and inJustDecodeBounds has to be cleared first, or no
	 * bitmap is returned.
	 */
	public Bitmap decodeSampled(byte[] image, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, options);
		options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(image, 0, image.length, options);
	}


}
