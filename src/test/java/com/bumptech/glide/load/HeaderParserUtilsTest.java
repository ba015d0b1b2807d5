/*
 * Checks what the calls on f return when given Glide's DefaultImageHeaderParser and the PNG header
 * bytes, once as a stream that cannot mark and once as a ByteBuffer. It also checks the
 * orientation result, a null stream, and bytes that match no format. Each call gets a new stream,
 * because reading consumes the one before.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeaderParserUtilsTest {

    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0};

    /** A stream without mark support, as a network body would be. */
    private static InputStream unmarkable(byte[] bytes) {
        // Only markSupported is overridden, so the bytes read are still those of the array, but
        // the stream reports that it cannot mark.
        return new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    @Test
    public void probesTypeAndOrientationThroughTheParsers() throws Exception {
        List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        // The same pool is handed to every stream-based call.
        LruArrayPool pool = new LruArrayPool();
        // The array is expected to be recognised as PNG_A, both from the stream and from the
        // wrapped buffer.
        assertEquals(ImageHeaderParser.ImageType.PNG_A, f.b(parsers, unmarkable(PNG), pool));
        assertEquals(ImageHeaderParser.ImageType.PNG_A, f.c(parsers, java.nio.ByteBuffer.wrap(PNG)));
        // A PNG has no EXIF orientation, and a null stream is unknown for both probes.
        assertEquals(-1, f.a(parsers, unmarkable(PNG), pool));
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, f.b(parsers, null, pool));
        // Eight arbitrary bytes are expected to give UNKNOWN, not an exception.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN,
                f.b(parsers, unmarkable(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}), pool));
    }
}
