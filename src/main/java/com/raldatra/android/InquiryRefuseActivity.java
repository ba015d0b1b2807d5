/*
 * Hosts the inquiry refusal form for the inquiry id in its launch intent. Once the fragment
 * reports a refusal, the activity hands a result code back to its caller and closes.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;

/**
 * An {@link android.app.Activity activity} to display the refuse inquiry form.
 */
public final class InquiryRefuseActivity extends BaseActivity {

    private final RefuseInquiryFragment.OnRefusedListener listener = new RefuseInquiryFragment.OnRefusedListener() {

        // The refusal message is dropped: the caller receives only result code 30815, with no data
        // intent.
        @Override
        public void onRefused(String message) {
            setResult(30815);
            finish();
        }

    };

    public static Intent inquiryRefuseIntent(Context context, String inquiryId) {
        return new Intent(context, InquiryRefuseActivity.class)
            .putExtra("com.raldatra.android.extra.INQUIRY_ID", inquiryId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        RefuseInquiryFragment fragment = (RefuseInquiryFragment) fragmentManager.findFragmentByTag("fragment:inquiryRefuse");
        if (fragment == null) {
            String inquiryId = getIntent().getStringExtra("com.raldatra.android.extra.INQUIRY_ID");
            fragment = RefuseInquiryFragment.newInstance(inquiryId);

            fragmentManager
                .beginTransaction()
                .add(R.id.content, fragment, "fragment:inquiryRefuse")
                .commit();
        }

        // Attached whether the fragment is new or restored, so the callback reaches the current
        // activity instance.
        fragment.setOnRefusedListener(listener);
    }

}
