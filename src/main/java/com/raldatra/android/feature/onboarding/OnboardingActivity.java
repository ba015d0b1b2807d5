/*
 * Full-screen host for OnboardingFragment, with the action bar hidden. The fragment drives the
 * rest of the screen.
 */
package com.raldatra.android.feature.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseActivity;

public class OnboardingActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, OnboardingActivity.class);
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
        configureWindow(-2, 1);

        // When the activity is recreated, the fragment has already been restored under this tag,
        // so the lookup prevents adding a second copy; commitNow attaches the fragment
        // synchronously, before onCreate returns.
        if (getSupportFragmentManager().findFragmentByTag("fragment:onboarding") == null) {
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.content, OnboardingFragment.newInstance(), "fragment:onboarding")
                                       .commitNow();
        }
    }
}
