/*
 * Static helpers for activities. One pair adds and removes a tiny invisible window over an
 * activity. The launch methods hand intents to SharingUtils, with or without a package name.
 * createOverlay returns the view that removeOverlay later needs, so the caller must keep it.
 */
package com.raldatra.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import com.raldatra.android.content.SharingUtils;

/**
 * Some utility methods related to Activity/components
 */
public final class ActivityUtils {

    public static View createOverlay(final Activity context) {
        final View view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.TRANSPARENT);
            }
        };

        // A 1x1 pixel transparent application window flagged FLAG_SECURE; it is neither focusable
        // nor touchable, so input still reaches the activity beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1,
                1,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_SECURE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSPARENT);

        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        return view;
    }

    public static void removeOverlay(View overlay) {
        // A null view, or one without a window token because it is not attached, is left alone, so
        // a second removal call does nothing.
        if (overlay == null) {
            return;
        }

        // the overlay was not added
        if (overlay.getWindowToken() == null) {
            return;
        }

        ((WindowManager) overlay.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
    }

    /**
     * Launches the specified Intent.
     */
    public static boolean launchActivity(Activity context, Intent intent) {
        // Passes a null package name, leaving the choice of target to SharingUtils.
        return launchActivityWithPackage(context, intent, null);
    }

    public static boolean launchActivityWithPackage(Activity context, Intent intent, String packageName) {
        return SharingUtils.startChooserOrToast(context, intent, packageName);
    }

    /**
     * Launches the specified Intent.
     */
    public static boolean launchActivityForResult(Activity context, Intent intent) {
        return launchActivityForResultWithPackage(context, intent, null);
    }

    public static boolean launchActivityForResultWithPackage(Activity context, Intent intent, String packageName) {
        return SharingUtils.startChooserNewTask(context, intent, packageName);
    }
}
