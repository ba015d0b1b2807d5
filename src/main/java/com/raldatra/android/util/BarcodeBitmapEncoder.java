/*
 * Turns a string into a barcode bitmap using ZXing. The Builder collects a required format,
 * foreground and background colors (black and white by default) and a size that must be set before
 * build. encode then asks ZXing for a matrix with that size as both width and height, and paints
 * set cells in the foreground color and the rest in the background color.
 */
package com.raldatra.android.util;

import static com.raldatra.android.util.ObjectUtils.checkNotNullObject;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;
import java.util.Map;

public final class BarcodeBitmapEncoder {

    public static final class Builder {

        private final BarcodeFormat format;
        private int foregroundColor = Color.BLACK;
        private int backgroundColor = Color.WHITE;
        /**
         * -1 marks the size as unset, so build fails unless setSize was called; 0 is accepted.
         */
        private int size = -1;

        public Builder(BarcodeFormat format) {
            this.format = checkNotNullObject(format);
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public BarcodeBitmapEncoder build() {
            if (size < 0) {
                throw new IllegalArgumentException("dimension must be positive");
            }

            return new BarcodeBitmapEncoder(format, foregroundColor, backgroundColor, size);
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setForegroundColor(int foregroundColor) {
            this.foregroundColor = foregroundColor;
            return this;
        }
    }

    private final BarcodeFormat format;
    private final int foregroundColor;
    private final int backgroundColor;
    private final int size;

    private Map<EncodeHintType, ?> markerHints() {
        // Only PDF 417 gets a margin hint; other formats use ZXing's defaults.
        if (format != BarcodeFormat.PDF_417) {
            return Collections.emptyMap();
        }

        return Collections.singletonMap(EncodeHintType.MARGIN, "16");
    }

    public Bitmap encode(String data) {
        Writer writer = new MultiFormatWriter();
        BitMatrix bitMatrix;
        try {
            // A WriterException makes encode return null, so callers must handle a missing bitmap.
            bitMatrix = writer.encode(data, format, size, size, markerHints());
        } catch (WriterException e) {
            // Can't encode contents
            return null;
        }

        // The bitmap takes the matrix's own width and height, which ZXing may make differ from the
        // requested size.
        int barcodeWidth = bitMatrix.getWidth();
        int barcodeHeight = bitMatrix.getHeight();
        int[] pixels = new int[barcodeWidth * barcodeHeight];
        for (int y = 0; y < barcodeHeight; y++) {
            // Pixels are row-major: in a 3-wide matrix, cell (x 1, y 2) lands at index 2*3+1 = 7.
            int offset = y * barcodeWidth;
            for (int x = 0; x < barcodeWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? foregroundColor : backgroundColor;
            }
        }

        Bitmap barcodeBitmap = Bitmap.createBitmap(barcodeWidth,
                barcodeHeight, Bitmap.Config.ARGB_8888);
        // The matrix width is the stride because the array holds exactly one row per matrix row.
        barcodeBitmap.setPixels(pixels, 0, barcodeWidth, 0, 0, barcodeWidth, barcodeHeight);

        return barcodeBitmap;
    }

    private BarcodeBitmapEncoder(final BarcodeFormat format,
                                 final int foregroundColor,
                                 final int backgroundColor,
                                 int size) {
        this.format = format;
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.size = size;
    }

}
