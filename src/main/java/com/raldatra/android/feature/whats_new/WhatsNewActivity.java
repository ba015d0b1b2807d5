/*
 * Hosts the what's-new screen. It hides the action bar and adds a WhatsNewFragment to the content
 * container unless a fragment with the same tag is already there.
 */
package com.raldatra.android.feature.whats_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseActivity;

public class WhatsNewActivity extends BaseActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, WhatsNewActivity.class);
    }

    @Override
    protected int getNavigationMode() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        getSupportActionBar().hide();

        configureWindow(1, 1);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag check stops a second fragment from being added when the activity is recreated
        // and the fragment manager restores the existing one.
        if (fragmentManager.findFragmentByTag("fragment:whatsnew") == null) {
            fragmentManager.beginTransaction().add(R.id.content, WhatsNewFragment.newInstance(), "fragment:whatsnew")
                    .commit();
        }
    }
}
