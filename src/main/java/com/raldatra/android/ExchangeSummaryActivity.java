/*
 * Hosts the exchange summary fragment under the tag "fragment:summary". The intent extras carry
 * the ids, revision, direction and both exchange folders. On first creation onCreate unpacks them
 * into ExchangeSummaryFragment.newInstance. Back presses are offered to that fragment before the
 * default handling runs.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.http.model.TravelDocumentDirection;

public final class ExchangeSummaryActivity extends BaseActivity {

    /**
     * The direction travels as its API string and is parsed back with fromApiValue in onCreate.
     * The two folders go in as parcelable extras under separate inward and outward keys.
     */
    public static Intent createIntent(Context context, String exchangePnrId, String pnrId, TravelDocumentDirection direction, String revisionId,
                                      ExchangeSummaryFragment.ExchangeFolder exchangeToOutwardFolder, ExchangeSummaryFragment.ExchangeFolder exchangeToInwardFolder) {
        return new Intent(context, ExchangeSummaryActivity.class)
                .putExtra("com.raldatra.android.extra.EXCHANGE_ID", exchangePnrId)
                .putExtra("com.raldatra.android.extra.EXCHANGE_TO_INWARD_FOLDER", exchangeToInwardFolder)
                .putExtra("com.raldatra.android.extra.EXCHANGE_TO_OUTWARD_FOLDER", exchangeToOutwardFolder)
                .putExtra("com.raldatra.android.extra.EXCHANGED_JOURNEY_TYPE", TravelDocumentDirection.toApiValue(direction))
                .putExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID", pnrId)
                .putExtra("com.raldatra.android.extra.EXCHANGED_PNR_REVISION", revisionId);
    }

    @Override
    public boolean handleBackPressed() {
        final Fragment summaryFragment = getSupportFragmentManager().findFragmentByTag("fragment:summary");
        // If the fragment consumes the back press, returning true stops the default back handling.
        if (summaryFragment instanceof ExchangeSummaryFragment && ((ExchangeSummaryFragment) summaryFragment).handleBackPress()) {
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final FragmentManager fm = getSupportFragmentManager();
        Fragment summaryFragment = fm.findFragmentByTag("fragment:summary");
        // The fragment is built only when none with the tag exists. After recreation the fragment
        // manager restores it, so the intent is not read again and no second copy is added.
        if (summaryFragment == null) {

            final Intent intent = getIntent();
            final String exchangePnrId = intent.getStringExtra("com.raldatra.android.extra.EXCHANGE_ID");
            final ExchangeSummaryFragment.ExchangeFolder exchangeToInwardFolder = intent.getParcelableExtra("com.raldatra.android.extra.EXCHANGE_TO_INWARD_FOLDER");
            final ExchangeSummaryFragment.ExchangeFolder exchangeToOutwardFolder = intent.getParcelableExtra("com.raldatra.android.extra.EXCHANGE_TO_OUTWARD_FOLDER");
            final TravelDocumentDirection direction = TravelDocumentDirection.fromApiValue(intent.getStringExtra("com.raldatra.android.extra.EXCHANGED_JOURNEY_TYPE"));
            final String pnrId = intent.getStringExtra("com.raldatra.android.extra.EXCHANGED_PNR_ID");
            final String revisionId = intent.getStringExtra("com.raldatra.android.extra.EXCHANGED_PNR_REVISION");
            // newInstance takes the outward folder before the inward one, the same order that
            // createIntent receives them in.
            summaryFragment = ExchangeSummaryFragment.newInstance(exchangePnrId, pnrId, direction, revisionId, exchangeToOutwardFolder, exchangeToInwardFolder);
            fm.beginTransaction()
                    .add(R.id.content, summaryFragment, "fragment:summary")
                    .commit();
        }
    }

}
