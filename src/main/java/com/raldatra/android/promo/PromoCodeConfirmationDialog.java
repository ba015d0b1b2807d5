/*
 * Dialog fragment that shows a PromoCode and ties its lifetime to the hosting activity. The code
 * arrives in the fragment arguments and is shown through PromoCodeDialog; confirming opens the
 * home screen and dismisses the dialog. Any dismissal then finishes the host activity.
 */
package com.raldatra.android.promo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.raldatra.android.HomeActivity;
import com.raldatra.android.app.BaseFragment;
import com.raldatra.android.util.tracking.TrackingPath;

public class PromoCodeConfirmationDialog extends BaseFragment {

    private static final String ARG_PROMO_CODE = "promo_code";

    public static PromoCodeConfirmationDialog newInstance(PromoCode promoCode) {
        PromoCodeConfirmationDialog dialog = new PromoCodeConfirmationDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROMO_CODE, promoCode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("promocode", "confirmation");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context hostContext = getContext();
        // Arguments survive fragment recreation, so the code is still present after a
        // configuration change.
        final PromoCode promoCode = getArguments().getParcelable(ARG_PROMO_CODE);

        return new PromoCodeDialog(hostContext, promoCode, new PromoCodeDialog.OnConfirmListener() {
            @Override
            public void onConfirm(PromoCodeDialog dialog) {
                // CLEAR_TOP closes activities stacked above an existing HomeActivity in the task
                // instead of adding another on top.
                hostContext.startActivity(
                        HomeActivity.createIntent(hostContext, true)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                );
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The fragment may already be detached when the dismissal arrives, so the activity is
        // checked first.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
