/*
 * Shows the licenses fragment with the close navigation mode, adding it only when no fragment with
 * its tag exists yet.
 */
package com.raldatra.android;

import android.os.Bundle;

import com.raldatra.android.app.BaseActivity;

public class LicensesActivity extends BaseActivity {

    @Override
    protected int getNavigationMode() {
        return NAVIGATION_CLOSE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored fragment is found by tag, so this branch runs only on a first launch.
        if (getSupportFragmentManager().findFragmentByTag("fragment:licenses") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, LicensesFragment.newInstance(), "fragment:licenses")
                    .commit();
        }
    }

}
