/*
 * Hosts the inquiry creation fragment, handing it the PNR ids from the launch intent and reacting
 * to its outcome through one listener. The fragment is added only when none exists under its tag,
 * so a recreated activity reuses the restored instance. The listener is attached on every onCreate
 * and cleared in onDestroy, so the fragment does not keep a reference to a destroyed activity.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link android.app.Activity activity} to display the create inquiry form.
 */
public final class InquiryCreateActivity extends BaseActivity {

    /**
     * Forwards the fragment's outcome: a created inquiry returns to home, a conflict simply closes this screen.
     */
    private final InquiryCreateFragment.CreateInquiryListener listener = new InquiryCreateFragment.CreateInquiryListener() {

        @Override
        public void onInquiryCreated() {
            Context context = InquiryCreateActivity.this;
            // CLEAR_TOP closes the activities above an existing home instance, this one included,
            // instead of stacking a new home on top.
            Intent intent = HomeActivity.homeIntent(context).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void onInquiryConflict() {
            finish();
        }

    };

    public static Intent inquiryCreateIntent(Context context, List<String> pnrIds) {
        // Intent extras need an ArrayList, hence the conversion; the key must match the one read
        // back in onCreate.
        return new Intent(context, InquiryCreateActivity.class)
            .putStringArrayListExtra("com.raldatra.android.extra.PNR_IDS", ListUtils.asArrayList(pnrIds));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        InquiryCreateFragment fragment = (InquiryCreateFragment) fragmentManager.findFragmentByTag("fragment:inquiryCreate");
        if (fragment == null) {
            ArrayList<String> pnrIds = getIntent().getStringArrayListExtra("com.raldatra.android.extra.PNR_IDS");
            fragment = InquiryCreateFragment.newInstance(pnrIds);

            fragmentManager
                .beginTransaction()
                .add(R.id.content, fragment, "fragment:inquiryCreate")
                .commit();
        }

        // Set on both the new and the restored path, so a fragment kept across recreation calls
        // this activity instance.
        fragment.setCreateInquiryListener(listener);
    }

    @Override
    protected void onDestroy() {
        InquiryCreateFragment fragment = (InquiryCreateFragment) getSupportFragmentManager()
            .findFragmentByTag("fragment:inquiryCreate");
        if (fragment != null) {
            fragment.setCreateInquiryListener(null);
        }

        super.onDestroy();
    }

}
