/*
 * Host activity that shows a promo code confirmation dialog. The PromoCode travels in the launch
 * intent under ARG_PROMO_CODE and is handed on to the dialog fragment.
 */
package com.raldatra.android.promo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseActivity;

public class PromoCodeConfirmationActivity extends BaseActivity {

    private static final String ARG_PROMO_CODE = "promo_code";

    public static Intent createIntent(Context context, PromoCode promoCode) {
        Intent intent = new Intent(context, PromoCodeConfirmationActivity.class);
        intent.putExtra(ARG_PROMO_CODE, promoCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code_confirmation);

        // On recreation the fragment manager restores the earlier dialog by this tag, so a new one
        // is only created when none exists.
        if (getSupportFragmentManager().findFragmentByTag("promo_code_confirmation_fragment") == null) {
            final PromoCode promoCode = getIntent().getParcelableExtra(ARG_PROMO_CODE);
            PromoCodeConfirmationDialog.newInstance(promoCode)
                    .show(getSupportFragmentManager(), "promo_code_confirmation_fragment");
        }
    }
}
