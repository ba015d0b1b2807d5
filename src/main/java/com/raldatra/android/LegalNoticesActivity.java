/*
 * Shows the legal notices fragment, which takes no arguments, with navigation mode 2 instead of
 * the base activity's default.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;

/**
 * An {@link android.app.Activity activity} to display the legal notices.
 */
public final class LegalNoticesActivity extends BaseActivity {

    public static Intent legalNoticesIntent(Context context) {
        return new Intent(context, LegalNoticesActivity.class);
    }

    @Override
    protected int getNavigationMode() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Finding the tagged fragment after recreation prevents a duplicate; only a first launch
        // creates one.
        if (fragmentManager.findFragmentByTag("fragment:legalNotices") == null) {
            LegalNoticesFragment fragment = LegalNoticesFragment.newInstance();

            fragmentManager
                .beginTransaction()
                .add(R.id.content, fragment, "fragment:legalNotices")
                .commit();
        }
    }
}
