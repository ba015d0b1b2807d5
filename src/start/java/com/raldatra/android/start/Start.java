/*
 * Runs the app as a Robolectric JUnit test. It starts the server, builds an intent from the start
 * system property, resolves it to an activity class, and drives that activity through its whole
 * start-up. It then renders the window's decor view into a bitmap and writes it out as a PNG.
 * intentFor must run before activityFor, because activityFor resolves the intent and writes the
 * component into that same intent, which buildActivity then receives.
 */
package com.raldatra.android.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.raldatra.android.HomeActivity;
import com.raldatra.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The program's start under Robolectric: starts the stand-in server, boots CaptainApplication, launches HomeActivity (or the activity class,
 * intent action or deep-link URI given as -Dstart=…), and writes a PNG of the screen to target/start.png
 * (or -Dstart.png=…). Run it with {@code mvn -q test -Dtest=Start [-Dstart=…]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server starts before any activity is built, and the value start() returns is
        // printed.
        System.out.println("Stand-in server at " + StubServer.start());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = intentFor(context, System.getProperty("start", ""));
        Class<? extends Activity> activity = activityFor(context, intent);
        Activity shown = Robolectric.buildActivity(activity, intent).setup().get();
        // Runs the tasks that setup posted to the main looper, so the screen that is drawn
        // includes their effects.
        ShadowLooper.idleMainLooper();

        View root = shown.getWindow().getDecorView();
        // The decor view can still have zero size here; a 0 width or height falls back to 1080 by
        // 1920.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        // draw does not lay anything out, so the tree is measured with EXACTLY specs and laid out
        // at the chosen size first.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));

        // The start.png property wins. Otherwise the file is target/start.png under
        // project.basedir, or under the working directory when that property is unset.
        File png = new File(System.getProperty("start.png",
                System.getProperty("project.basedir", ".") + "/target/start.png"));
        // Creates the target directory, so FileOutputStream can open the file on a fresh tree.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getName() + "; screen written to " + png);
    }

    /** An activity class name, an intent action, a deep-link URI, or nothing for HomeActivity. */
    private static Intent intentFor(Context context, String start) {
        // An empty or unset property opens HomeActivity through its own intent factory.
        if (start.isEmpty()) {
            return HomeActivity.createIntent(context);
        }
        // Any value containing a scheme separator is treated as a deep link: an ACTION_VIEW intent
        // limited to this app's package.
        if (start.contains("://")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(start)).setPackage(context.getPackageName());
        }
        // Class.forName is used only as a test of whether the name loads. A name that loads
        // becomes an explicit component; anything else lands in the catch and is used as an intent
        // action within this package.
        try {
            Class.forName(start);
            return new Intent().setClassName(context, start);
        } catch (ClassNotFoundException notAClass) {
            return new Intent(start).setPackage(context.getPackageName());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityFor(Context context, Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        // Explicit intents already name a component. Implicit ones (view or action) are resolved
        // against the manifest through the package manager, and the best match is used.
        if (component == null) {
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalArgumentException("No activity of the manifest handles " + intent);
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            // Writing the resolved component back makes the intent explicit, so buildActivity
            // starts the same activity that was resolved.
            intent.setComponent(component);
        }
        // The cast is unchecked: a resolved class that is not an Activity fails only later, when
        // Robolectric builds it.
        return (Class<? extends Activity>) Class.forName(component.getClassName());
    }
}
