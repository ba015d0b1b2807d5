/*
 * Shows a bottom sheet listing the proofs of one PNR; tapping a row opens that proof's URL with a
 * view intent. newInstance stores the PNR id and the source tracking context as arguments, and
 * onCreate reads them back. onActivityCreated starts a cursor loader for the PNR's proofs and
 * keeps the sheet hidden until results arrive. onLoadFinished fills the container and moves the
 * sheet to the state cached in behavior, which sheetCallback updates on each state change. A sheet
 * that reaches the hidden state, or a load with no rows, dismisses the fragment.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.ActivityUtils;
import com.raldatra.android.app.BottomSheetDialogFragment;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.model.Proof;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ProofsBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Lists the columns showProofs reads. The query itself drops rows without a proof type, and
     * its single placeholder takes the PNR id.
     */
    private interface ProofQueryConstants {
        String[] projection = {
                "proof_created_at",
                "proof_is_exchange",
                "proof_type",
                "proof_url"
        };

        String selection = SqlHelper.and("proof_pnr_id = ?", "proof_type IS NOT NULL");
    }

    private final class ProofClickListener implements View.OnClickListener {
        private final String url;

        public ProofClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            // Opens the URL with an ACTION_VIEW intent through
            // ActivityUtils.launchActivityForResult.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ActivityUtils.launchActivityForResult(getActivity(), intent);
        }
    }

    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Caches each new state so a later load restores it. Reaching the hidden state, for
            // example by swiping the sheet away, dismisses the dialog.
            behavior = newState;
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            // Do nothing
        }
    };

    /**
     * Both loader factories build the same proofs loader for this fragment's loader id and return
     * null for any other id.
     */
    private final AccountLoaderCallbacks<Cursor> loaderCallbacks = new AccountLoaderCallbacks<Cursor>() {
        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getAccount();
        }

        @Override
        public androidx.loader.content.Loader<Cursor> createLoader(int id, Bundle args) {
            if (id != 6102016) {
                return null;
            }

            return createProofsLoader();
        }

        private androidx.loader.content.Loader<Cursor> createProofsLoader() {
            // Queries the proofs of this PNR only, oldest first by creation time.
            return new androidx.loader.content.CursorLoader(getContext(), ProviderContract.Proofs.proofsUri, ProofQueryConstants.projection, ProofQueryConstants.selection, new String[]{pnrId}, "proof_created_at ASC");
        }

        @Override
        public androidx.loader.content.Loader<Cursor> createAccountLoader(int id, Bundle args, Account2 account) {
            if (id != 6102016) {
                return null;
            }

            return createProofsLoader();
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
            // Rebuilds the rows, then shows the sheet at the cached state. That is expanded on
            // first open, or the saved settled state after recreation.
            if (loader.getId() == 6102016) {
                showProofs(cursor);
                getBottomSheetBehavior().setState(behavior);
            }
        }

        @Override
        public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
            // Clears the rows and hides the sheet. behavior is set to hidden first, so a later
            // onLoadFinished keeps the sheet hidden.
            if (loader.getId() == 6102016) {
                showProofs(null);
                behavior = BottomSheetBehavior.STATE_HIDDEN;
                getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        }
    };

    /**
     * Parent of the proof rows; it holds a value only between onViewCreated and onDestroyView.
     */
    private ViewGroup container;
    private String pnrId;
    /**
     * The last known sheet state, as a BottomSheetBehavior state constant.
     */
    private int behavior;
    private TrackingContext sourceTracking;

    private void showProofs(Cursor cursor) {
        if (getView() == null) {
            // Fragment is not shown anymore
            return;
        }

        // Replaces all existing rows with one row per cursor row. An empty result shows a toast
        // and dismisses the sheet instead.
        container.removeAllViews();

        final Context context = getContext();
        if (CursorUtils2.isEmpty(cursor)) {
            Toast.makeText(context, R.string.ui_pnr_proof_noProof, Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(context);

        // Rewinds to before the first row, because a delivered cursor may already have been moved
        // by an earlier pass. Without this, rows could be skipped.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final View view = inflater.inflate(
                    R.layout.list_item_proof, container, false
            );

            // Each row reads its type, exchange flag, creation instant and URL from the current
            // cursor row.
            final Proof.ProofType type = Proof.ProofType.fromString(CursorUtils.getString(cursor, "proof_type"));
            final Boolean isExchange = CursorUtils.getBoolean(cursor, "proof_is_exchange");
            final Instant created = CursorUtils.getInstant(cursor, "proof_created_at");

            final String url = CursorUtils.getString(cursor, "proof_url");

            ((TextView) view.findViewById(R.id.title)).setText(type.titleRes);
            ((TextView) view.findViewById(R.id.subtitle)).setText(buildSubtitle(type, isExchange, created));

            // Each row gets its own listener, which holds that row's URL.
            view.setOnClickListener(new ProofClickListener(url));

            container.addView(view);
        }
    }

    /**
     * An exchange proof uses the exchange text only when isExchange is Boolean.TRUE, whatever its
     * type. Otherwise only purchase and refund are handled, and any other type throws
     * IllegalArgumentException. The creation instant fills the "date" placeholder in long
     * month-day form.
     */
    private CharSequence buildSubtitle(Proof.ProofType type, Boolean isExchange, Instant created) {
        final int resId;

        if (Boolean.TRUE == isExchange) {
            resId = R.string.ui_pnr_proof_subtitleExchange;
        } else {
            switch (type) {
                case PURCHASE:
                    resId = R.string.ui_pnr_proof_subtitlePurchase;
                    break;

                case REFUND:
                    resId = R.string.ui_pnr_proof_subtitleRefund;
                    break;

                default:
                    throw new IllegalArgumentException("Proof.Type " + type + " is not managed by the application");
            }
        }

        return PlaceholderText.fromResource(getContext(), resId)
                .put("date", DateFormatter.formatLongMonthDay(getContext(), created))
                .build();
    }

    /**
     * Arguments are kept across recreation, so onCreate can always read these values back.
     */
    public static ProofsBottomSheetFragment newInstance(String pnrId, TrackingContext sourceTracking) {
        final ProofsBottomSheetFragment fragment = new ProofsBottomSheetFragment();

        final Bundle args = new Bundle();
        args.putString("arg:pnrId", pnrId);
        args.putParcelable("arg:sourceTracking", sourceTracking);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // Uses sourceTracking, which is set in onCreate, so this must not run before onCreate.
        return sourceTracking.getPath().append("proofs");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts or reconnects to the proofs loader and hides the sheet until data arrive. The
        // callback is registered only after that, so the initial hide neither overwrites behavior
        // nor triggers dismissal.
        getLoaderManager().initLoader(6102016, null, loaderCallbacks);
        getBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
        getBottomSheetBehavior().addBottomSheetCallback(sheetCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        pnrId = args.getString("arg:pnrId");
        sourceTracking = args.getParcelable("arg:sourceTracking");

        // Falls back to expanded when no state was saved, including when onSaveInstanceState
        // skipped a state that was not settled.
        if (savedInstanceState != null) {
            behavior = savedInstanceState.getInt("state:behavior", BottomSheetBehavior.STATE_EXPANDED);
        } else {
            behavior = BottomSheetBehavior.STATE_EXPANDED;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.proofs_bottom_sheet, container, false);
    }

    @Override
    public void onDestroyView() {
        // Drops the view reference; showProofs checks getView() before using it.
        this.container = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the live sheet state, not the cached field, only when it is a settled visible state.
        final int state = getBottomSheetBehavior().getState();
        if (state == BottomSheetBehavior.STATE_EXPANDED
                || state == BottomSheetBehavior.STATE_COLLAPSED
                || state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            outState.putInt("state:behavior", state);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.container = (ViewGroup) view.findViewById(R.id.container);
    }
}
