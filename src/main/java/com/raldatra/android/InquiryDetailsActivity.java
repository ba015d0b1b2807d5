/*
 * Shows one inquiry's details by adding a details fragment built from the inquiry id carried in
 * the launch intent.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;

/**
 * An {@link android.app.Activity activity} to display inquiry's details.
 */
public class InquiryDetailsActivity extends BaseActivity {

    /**
     * The id is stored under the same extra key that onCreate reads back.
     */
    public static Intent inquiryDetailsIntent(Context context, String inquiryId) {
        return new Intent(context, InquiryDetailsActivity.class)
            .putExtra("com.raldatra.android.extra.INQUIRY_ID", inquiryId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the tagged fragment, so this
        // branch is skipped and no second copy is added.
        if (fragmentManager.findFragmentByTag("fragment:inquiry") == null) {
            String inquiryId = getIntent().getStringExtra("com.raldatra.android.extra.INQUIRY_ID");
            InquiryDetailsFragment fragment = InquiryDetailsFragment.newInstance(inquiryId);

            fragmentManager
                .beginTransaction()
                .add(R.id.content, fragment, "fragment:inquiry")
                .commit();
        }
    }

}
