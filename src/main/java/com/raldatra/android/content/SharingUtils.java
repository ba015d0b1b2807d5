/*
 * Helpers for two jobs: finding a file in the app's shared_prefs directory, and launching an
 * intent through a chooser that falls back to a toast when nothing can handle it.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.raldatra.android.R;
import com.raldatra.android.util.BuildVersion;

import java.io.File;

public class SharingUtils {

    private static File getSharedPrefsDir(Context context) {
        // The directory sits beside the files directory, under their shared parent.
        return new File(context.getFilesDir().getParent(), "shared_prefs");
    }

    public static File getSharedPrefsFile(Context context, String name) {
        return resolveChildFile(getSharedPrefsDir(context), name + ".xml");
    }

    private static File resolveChildFile(File parent, String child) {
        // Keeps the name inside the directory: "companion" yields shared_prefs/companion.xml,
        // while "a/b" throws.
        if (child.indexOf(File.separatorChar) >= 0) {
            throw new IllegalArgumentException("File " + child + " contains a path separator");
        }

        return new File(parent, child);
    }

    public static boolean startChooserOrToast(Context context, Intent intent, String emptyMessage) {
        intent = Intent.createChooser(intent, context.getString(R.string.ui_coupon_choose));
        // setFlags replaces any flags on the chooser wrapper; the wrapped intent keeps its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        }

        // A null or empty message gives a silent false, which is how startChooser behaves.
        if (!TextUtils.isEmpty(emptyMessage)) {
            Toast.makeText(context, emptyMessage, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    public static boolean startChooser(Context context, Intent intent) {
        return startChooserOrToast(context, intent, null);
    }

    public static boolean startChooserNewTask(Context context, Intent intent, String emptyMessage) {
        // NEW_DOCUMENT is set on the wrapped intent, not on the chooser, and only on Lollipop and
        // later.
        if (BuildVersion.isAtLeastLollipop()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        return startChooserOrToast(context, intent, emptyMessage);
    }

}
