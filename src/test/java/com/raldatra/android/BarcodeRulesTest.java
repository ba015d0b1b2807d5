/*
 * Checks that the barcode screen turns a base64 data URI's raw bytes into an Aztec code that
 * decodes back to exactly those bytes. The activity is built from a data URI intent, the
 * ImageView's bitmap is read pixel by pixel, and ZXing's Aztec reader decodes it.
 */
package com.raldatra.android;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** A barcode's data URI carries bytes: the full screen barcode holds the same bytes, whatever their values. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeRulesTest {

    @Test
    public void aBinaryBarcodeKeepsItsBytesFullScreen() throws Exception {
        // Several of these bytes are above 0x7f, so the check fails if any step treats the payload
        // as text and alters such bytes.
        byte[] ticket = {0x01, (byte) 0x9c, 0x78, (byte) 0xe9, (byte) 0xff, 0x41};
        BarcodeActivity screen = Robolectric.buildActivity(BarcodeActivity.class, BarcodeActivity.createIntent(
                RuntimeEnvironment.getApplication(), "data:text/vnd.ct.aztec;base64," + Base64.encodeToString(ticket, Base64.NO_WRAP)))
                .setup().visible().get();
        ImageView barcode = screen.findViewById(R.id.barcode);
        barcode.layout(0, 0, 300, 300);

        Bitmap bitmap = ((BitmapDrawable) barcode.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer reduces the pixels' luminance to black and white for the reader; decode
        // throws when no code is found, which fails the test.
        String read = new AztecReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // ISO-8859-1 maps each byte value 0 to 255 to the char of the same value, so an equal
        // string means every byte came back unchanged.
        assertEquals(new String(ticket, StandardCharsets.ISO_8859_1), read);
    }
}
