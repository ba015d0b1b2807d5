/*
 * Stream helpers: a close that ignores IOException and accepts null, and a byte copy that reads in
 * 4096-byte chunks until end of stream without closing or flushing either stream.
 */
package com.raldatra.android.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    private IoUtils() {
        /* DO NOT INSTANTIATE */
    }

    public static void closeQuietly(final Closeable res) {
        try {
            if (res != null) {
                res.close();
            }
        } catch (IOException ex) {
            /* DO NOTHING */
        }
    }

    /**
     * Copy from 'in' stream to 'out' stream
     */
    public static int copyToInt(final InputStream in, final OutputStream out) throws IOException {
        long total = copy(in, out);
        // Returns -1 once the total passes Integer.MAX_VALUE, e.g. for a 3 GiB copy, though every
        // byte has still been written.
        return total > Integer.MAX_VALUE ? -1 : (int) total;
    }

    /**
     * Copy from 'in' stream to 'out' stream
     */
    public static long copy(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[4096];
        int read;
        long total = 0;

        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }

        return total;
    }
}
