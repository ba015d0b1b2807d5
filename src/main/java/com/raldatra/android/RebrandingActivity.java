/*
 * Hosts the rebranding fragment in the content view; createIntent builds the intent that starts
 * this activity.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class RebrandingActivity extends androidx.appcompat.app.AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, RebrandingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the tagged fragment, so the check avoids
        // adding a second copy over it.
        if (getSupportFragmentManager().findFragmentByTag("fragment:rebranding") == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, RebrandingFragment.newInstance(), "fragment:rebranding").commit();
        }
    }
}
