/*
 * Provides a random per-installation identifier kept in a file named INSTALLATION in the app's
 * files directory. getId creates the file on first use, reads it back and caches the result for
 * the process. Because the static method is synchronized, concurrent first calls cannot race.
 */
package com.raldatra.android.app;

import android.content.Context;

import androidx.annotation.Nullable;

import com.raldatra.android.util.Logger;
import com.raldatra.android.util.OptionalValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Utility class that gives us an unique ID to identify a specific installation, but not the user him/herself.
 */
public final class Installation {

    private static final String TAG = Logger.truncateTag("Installation");

    /**
     * Null means no attempt yet; an empty value records a failed read or write.
     */
    @Nullable
    private static OptionalValue<String> cachedId = null;

    public synchronized static String getId(Context context) {
        if (cachedId == null) {
            final File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists()) {
                    writeIdFile(installation);
                }
                cachedId = OptionalValue.of(readIdFile(installation));
            } catch (IOException e) {
                // Caching the failure makes later calls return null without retrying the file
                // until the process restarts.
                cachedId = OptionalValue.empty();
                Logger.logErrorWithThrowable(TAG, "Unable to read/write the installation identifier", e);
            }
        }

        return cachedId.orElse(null);
    }

    private static String readIdFile(File installation) throws IOException {
        final RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decodes with the platform default charset; the 36-character ASCII UUID text reads back
        // unchanged.
        return new String(bytes);
    }

    private static void writeIdFile(File installation) throws IOException {
        final FileOutputStream out = new FileOutputStream(installation);
        final String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
