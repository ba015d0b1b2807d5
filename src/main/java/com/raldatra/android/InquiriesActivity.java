/*
 * Shows the inquiries cart by placing one CartInquiriesFragment into R.id.content, and callers
 * start it through inquiriesIntent.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;

/**
 * The cart of approval requests (inquiries) and coupons, from which the chosen inquiries go to
 * payment.
 */
public final class InquiriesActivity extends BaseActivity {

    public static Intent inquiriesIntent(Context context) {
        return new Intent(context, InquiriesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager already holds the tagged fragment, so the add is
        // skipped; without this check a second cart fragment would be stacked on the first.
        if (fragmentManager.findFragmentByTag("fragment:inquiries") == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.content, CartInquiriesFragment.newInstance(), "fragment:inquiries")
                    .commit();
        }
    }
}
