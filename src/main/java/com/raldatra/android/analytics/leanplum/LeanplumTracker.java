package com.raldatra.android.analytics.leanplum;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.leanplum.Leanplum;

import java.io.File;

/**
 * What Leanplum messages need: the images Leanplum downloaded (files under the client's files
 * folder) and running a button's action (tracked; an action that is a link opens it).
 */
public class LeanplumTracker {

    private final Context client;

    public LeanplumTracker(Context client) {
        this.client = client;
    }

    /** The downloaded image of that name, or null when there is none. */
    public Bitmap getImage(String fileName) {
        File file = new File(client.getFilesDir(), fileName);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void runAction(String action) {
        Leanplum.track(action);
        Uri uri = Uri.parse(action);
        if (uri.getScheme() != null) {
            try {
                client.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // No app opens the link: the action stays tracked only.
            }
        }
    }
}
