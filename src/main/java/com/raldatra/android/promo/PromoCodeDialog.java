/*
 * AlertDialog that lays out a PromoCode's title, caption and expiry date and reports a press of
 * its single button to the listener.
 */
package com.raldatra.android.promo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldatra.android.R;

class PromoCodeDialog extends androidx.appcompat.app.AlertDialog {

    private final PromoCode promoCode;
    private final OnConfirmListener listener;

    PromoCodeDialog(Context context, PromoCode promoCode, OnConfirmListener listener) {
        super(context);
        this.promoCode = promoCode;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside taps cannot close it, so the button is the only way out and the
        // listener must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_promo_code_confirmation);

        ((TextView) findViewById(R.id.promo_title)).setText(promoCode.title);
        ((TextView) findViewById(R.id.promo_caption)).setText(promoCode.caption);
        ((TextView) findViewById(R.id.promo_expiry_date)).setText(promoCode.expiryDate);

        findViewById(R.id.promo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm(PromoCodeDialog.this);
            }
        });
    }

    /**
     * Callback fired on the button press; dismissing the dialog is left to the implementer.
     */
    interface OnConfirmListener {

        void onConfirm(PromoCodeDialog dialog);
    }
}
