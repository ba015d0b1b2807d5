/*
 * Opens web pages with view intents. The support form's address depends on the configured server
 * environment and carries optional user details; the about and help pages come from string
 * resources.
 */
package com.raldatra.android.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.raldatra.android.R;
import com.raldatra.android.app.ActivityUtils;
import com.raldatra.android.config.EnvironmentProvider;
import com.raldatra.android.config.ServerEnvironment;

public final class SupportIntents {

    private static Uri buildSupportUri(String emailAddress, String name, String pnrCode, Activity activity) {
        final ServerEnvironment environment = EnvironmentProvider.getServerEnvironment(activity);
        final Uri.Builder builder = new Uri.Builder();

        builder.scheme(environment.scheme);
        // Non-production environments use their own host. Production prefers the domain from
        // resources and falls back to the enum's host only when no Activity is given.
        if (environment != ServerEnvironment.PRODUCTION) {
            builder.authority(environment.host);
        } else {
            builder.authority(activity != null ? activity.getString(R.string.data_default_domain_name) :
                    ServerEnvironment.PRODUCTION.host);
        }
        builder.appendPath("support");

        if (emailAddress != null) {
            builder.appendQueryParameter("emailAddress", emailAddress);
        }

        if (pnrCode != null) {
            builder.appendQueryParameter("pnrCode", pnrCode);
        }

        if (name != null) {
            builder.appendQueryParameter("name", name);
        }

        return builder.build();
    }

    public static void openSupportForm(Activity activity, String emailAddress, String name, String pnrCode) {
        Uri uri = buildSupportUri(emailAddress, name, pnrCode, activity);
        Intent intent = new Intent().setAction(Intent.ACTION_VIEW).setData(uri);
        // The launch result is not passed on, unlike in the about and help methods.
        ActivityUtils.launchActivityForResult(activity, intent);
    }

    public static boolean openAboutPage(Activity activity) {
        Intent intent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(activity.getString(R.string.ui_about_url)));
        // Returns whatever ActivityUtils.launchActivityForResult reports for the view intent.
        return ActivityUtils.launchActivityForResult(activity, intent);
    }

    public static boolean openHelpPage(Activity activity) {
        Intent intent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(activity.getString(R.string.ui_help_url)));
        return ActivityUtils.launchActivityForResult(activity, intent);
    }

}
