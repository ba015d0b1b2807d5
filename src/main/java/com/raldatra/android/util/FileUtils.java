/*
 * Deletion helpers that count a file that is already absent as success. The recursive variant
 * deletes a folder's contents before the folder itself.
 */
package com.raldatra.android.util;

import java.io.File;

/**
 * File deletion.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes the file; true when it is gone afterwards. */
    public static boolean delete(File file) {
        return file == null || !file.exists() || file.delete();
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return true;
        }
        // listFiles gives null for a plain file, so the loop runs only for folders. A child's
        // failure is ignored, and the final delete of a folder that is still full then reports
        // false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return delete(file);
    }
}
