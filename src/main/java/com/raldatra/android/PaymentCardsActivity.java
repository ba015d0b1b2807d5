/*
 * Lists a user's payment cards for the user id in the launch intent. It finishes immediately when
 * that id is null or empty, and otherwise adds the list fragment once under its tag.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldatra.android.app.BaseActivity;

/**
 * An {@link android.app.Activity activity} to display the user payment cards.
 */
public final class PaymentCardsActivity extends BaseActivity {

    public static Intent paymentCardsIntent(Context context, String userId) {
        return new Intent(context, PaymentCardsActivity.class)
            .putExtra("com.raldatra.android.extra.USER_ID", userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String userId = getIntent().getStringExtra("com.raldatra.android.extra.USER_ID");
        if (TextUtils.isEmpty(userId)) {
            finish();
            // Without this return, onCreate would go on to create a fragment for a missing user,
            // since finish only schedules the close.
            return;
        }

        // No listener is attached; the lookup only avoids adding a second fragment after
        // recreation.
        PaymentCardsFragment fragment = (PaymentCardsFragment) getSupportFragmentManager().
            findFragmentByTag("fragment:paymentCards");
        if (fragment == null) {
            fragment = PaymentCardsFragment.newInstance(userId);

            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content, fragment, "fragment:paymentCards")
                .commit();
        }
    }

}
