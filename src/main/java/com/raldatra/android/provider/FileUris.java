/*
 * Exposes the authority string for the "files" provider and turns a local File into a content Uri
 * through AndroidX FileProvider.
 */
package com.raldatra.android.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileUris extends ProviderUris {

    public static final String filesAuthority = providerAuthority("files");

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, filesAuthority, file);
    }
}
