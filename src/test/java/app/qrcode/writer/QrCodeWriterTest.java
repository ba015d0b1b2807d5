/*
 * Round-trips QrCodeWriter output through ZXing's QRCodeReader. Each BitMatrix is turned into
 * black and white ARGB pixels, binarised, decoded as a pure barcode, and the decoded text and
 * error-correction level are compared with the input. Other tests check the requested output size,
 * large content, and the argument checks.
 */
package app.qrcode.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class QrCodeWriterTest {

    private static Result decode(BitMatrix matrix) throws Exception {
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // A set bit becomes opaque black and a clear bit opaque white, so HybridBinarizer
                // sees full contrast.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));
        // The PURE_BARCODE hint tells the reader that the image holds only an upright code, so it
        // does not need to locate it in a scene.
        return new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.PURE_BARCODE, true));
    }

    @Test
    public void encodesTextWithChosenLevelAndMaskThatAReaderDecodes() throws Exception {
        String text = "PNR ABC123 / ticket 0042 / Paris Gare de Lyon - Lyon Part-Dieu, coach 12 seat 45";
        for (String level : new String[] {"L", "M", "Q", "H"}) {
            // -1 leaves out the mask hint, so the writer picks the mask itself; 0, 5 and 7 force
            // masks from both ends and the middle of the range 0 to 7.
            for (int mask : new int[] {-1, 0, 5, 7}) {
                Map<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.ERROR_CORRECTION, level);
                if (mask >= 0) {
                    hints.put(EncodeHintType.QR_MASK_PATTERN, mask);
                }
                // The requested 200 by 160 is not square; the asserts expect exactly those
                // dimensions and a code that still decodes.
                BitMatrix matrix = new QrCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 160, hints);
                assertEquals(200, matrix.getWidth());
                assertEquals(160, matrix.getHeight());
                Result result = decode(matrix);
                assertEquals(text, result.getText());
                // The reader reports the level under the same name that was passed as the hint,
                // for example "Q".
                assertEquals(level, result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
            }
        }
    }

    @Test
    public void largerContentNeedsVersionWithVersionInformation() throws Exception {
        StringBuilder text = new StringBuilder();
        // The text grows to 430 characters: ten entries such as "segment-0;" of 10 characters
        // each, and thirty of 11 characters for i from 10 to 39.
        for (int i = 0; i < 40; i++) {
            text.append("segment-").append(i).append(';');
        }
        // A width and height of 0 are accepted, unlike the negative width rejected below, and the
        // matrix keeps whatever size the code needs.
        BitMatrix matrix = new QrCodeWriter().encode(text.toString(), BarcodeFormat.QR_CODE, 0, 0,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // Version 7 and up are 45 modules or more, plus the four-module quiet zone on each side.
        assertEquals(true, matrix.getWidth() >= 45 + 8);
        assertEquals(text.toString(), decode(matrix).getText());
    }

    @Test
    public void rejectsBadInput() {
        QrCodeWriter writer = new QrCodeWriter();
        // Empty contents, a format other than QR_CODE, a negative dimension and an unknown
        // error-correction level name each throw IllegalArgumentException. The four-argument
        // overload takes no hints.
        assertThrows(IllegalArgumentException.class, () -> writer.encode("", BarcodeFormat.QR_CODE, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("x", BarcodeFormat.AZTEC, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("x", BarcodeFormat.QR_CODE, -1, 10));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("x", BarcodeFormat.QR_CODE, 10, 10,
                Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, "X")));
    }
}
