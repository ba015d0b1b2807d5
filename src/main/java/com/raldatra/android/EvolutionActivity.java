/*
 * Builds its content in code: a single TextView, filled from the package manager's record of this
 * app and added to the base activity's content container.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.app.BaseActivity;

/**
 * The hidden screen that three taps on the version in the settings open: it tells which build of
 * the app runs (version name and code).
 */
public class EvolutionActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, EvolutionActivity.class);
    }

    @Override
    protected int getNavigationMode() {
        return NAVIGATION_CLOSE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView version = new TextView(this);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // From API 28 (P) the long version code is read, because versionCode is deprecated
            // there; older devices use the int field.
            version.setText(getString(R.string.ui_evolution_version, info.versionName,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, the version title is shown without the numbers.
            version.setText(R.string.ui_settings_version_title);
        }
        ((ViewGroup) findViewById(R.id.content)).addView(version);
    }
}
