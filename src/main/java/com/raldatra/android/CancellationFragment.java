/*
 * Drives a two-step cancellation through one button whose action depends on cancellationId: null
 * means the next tap asks for a quote, and set means the next tap confirms that quote. pendingCall
 * is the single gate for both requests, so only one runs at a time, and both callbacks clear it
 * and refresh the views when they finish. The callbacks are fields, attached to the activity in
 * onAttach and detached in onDetach, which together with the retained instance lets a call outlive
 * a configuration change.
 */
package com.raldatra.android;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.request.CancellationRequest;
import com.raldatra.android.http.model.request.PartCancellationRequest;
import com.raldatra.android.http.model.response.CancelBookingResponse;
import com.raldatra.android.http.model.response.CancellationResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.SyncRequests;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.ProgressButton;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Cancels a PNR, whole or one of its refundable parts: the chosen part is quoted first
 * (POST cancellations, which gives the refund), then confirmed (PUT cancellations/{id}), after which
 * the trips are synced so the PNR shows as cancelled.
 */
public final class CancellationFragment extends BaseFragment2 {

    private static final String ARG_SOURCE_TRACKING = "arg:sourceTracking";
    private static final String ARG_PNR_ID = "arg:pnrId";

    private String pnrId;
    private PnrModel pnr;
    /**
     * Offer id from the last quote. It is null until a quote arrives and is reset whenever another
     * part is checked, which also switches the button back to quoting.
     */
    private String cancellationId;
    /**
     * The request in flight, or null. While it is set, the button and the parts are disabled, and
     * requestQuote and confirm return at once.
     */
    private Call<?> pendingCall;

    private RadioGroup partsGroup;
    private TextView refundView;
    private ProgressButton actionButton;

    private final ApiCallback<CancellationResponse> quoteCallback = new ApiCallback<CancellationResponse>() {
        @Override
        protected void handleResponse(CancellationResponse response, Response raw) {
            // From here on a tap on the button confirms this offer instead of asking for another
            // quote.
            cancellationId = response.cancellation.offerId;
            showRefund(response.cancellation.cents, response.cancellation.currency);
        }

        @Override
        protected void onRequestFinished(boolean success) {
            // Clearing pendingCall re-enables the button. After a failed quote cancellationId is
            // still null, so the next tap asks again.
            pendingCall = null;
            updateViews();
        }
    };

    private final ApiCallback<CancelBookingResponse> confirmCallback = new ApiCallback<CancelBookingResponse>() {
        @Override
        protected void handleResponse(CancelBookingResponse response, Response raw) {
            SyncRequests.requestSpecA(getAccount().getAndroidAccount());
            // getActivity() is null once the fragment is detached, and the result and finish are
            // then skipped.
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        protected void onRequestFinished(boolean success) {
            pendingCall = null;
            updateViews();
        }
    };

    /**
     * The arguments survive recreation: onCreate reads the PNR id back from them, and
     * getTrackingScreen reads the source tracking.
     */
    public static CancellationFragment newInstance(TrackingContext sourceTracking, String pnrId) {
        CancellationFragment fragment = new CancellationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);
        args.putString(ARG_PNR_ID, pnrId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Drops the request in flight, if any; its callback then never runs.
     */
    public void cancelPendingTask() {
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // Without a source context, for instance a null one passed to newInstance, the path is
        // just cancellation.
        TrackingContext source = getArguments().getParcelable(ARG_SOURCE_TRACKING);
        return source != null ? source.getPath().append("cancellation") : TrackingPath.of("cancellation");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with detach in onDetach. Because the fragment is retained, the callbacks outlive
        // each activity and are attached again to every new one.
        quoteCallback.attach(activity);
        confirmCallback.attach(activity);
    }

    @Override
    public void onDetach() {
        quoteCallback.detach();
        confirmCallback.detach();
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so a quote or confirmation in flight survives a configuration change.
        setRetainInstance(true);
        // The PNR is read once. If the row is missing, pnr stays null, no part is listed and the
        // button stays disabled.
        pnrId = getArguments().getString(ARG_PNR_ID);
        pnr = loadPnr();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cancellation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        partsGroup = (RadioGroup) view.findViewById(R.id.cancellation_parts);
        refundView = (TextView) view.findViewById(R.id.cancellation_refund);
        actionButton = (ProgressButton) view.findViewById(R.id.btn_cancellation);

        // Radio ids are the index plus 1. The third part gets id 3, which getSelectedPart maps
        // back to index 2; an unchecked group reports -1, which maps to -2 and fails the range
        // check.
        List<PnrModel.RefundablePart> parts = pnr != null ? pnr.refundableParts : null;
        if (parts != null) {
            for (int i = 0; i < parts.size(); i++) {
                RadioButton button = new RadioButton(getContext());
                button.setId(i + 1);
                button.setText(parts.get(i).part.getLabel(getContext()));
                partsGroup.addView(button);
            }
            if (!parts.isEmpty()) {
                // This runs before the listener is set, so checking the first part does not
                // trigger the reset below.
                partsGroup.check(1);
            }
        }
        partsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Another part needs another quote.
                cancelPendingTask();
                cancellationId = null;
                refundView.setText(null);
                updateViews();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancellationId == null) {
                    requestQuote();
                } else {
                    confirm();
                }
            }
        });
        updateViews();
    }

    private PnrModel loadPnr() {
        Cursor cursor = getContext().getContentResolver().query(ProviderContract.Pnrs.forId(pnrId), null, null, null, null);
        try {
            // moveToFirst is false on an empty cursor, which gives null just as a missing cursor
            // does; the finally closes the cursor on every path.
            return cursor != null && cursor.moveToFirst() ? PnrModel.fromCursor(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private PnrModel.RefundablePart getSelectedPart() {
        int index = partsGroup.getCheckedRadioButtonId() - 1;
        return pnr != null && pnr.refundableParts != null && index >= 0 && index < pnr.refundableParts.size()
                ? pnr.refundableParts.get(index) : null;
    }

    private void requestQuote() {
        PnrModel.RefundablePart part = getSelectedPart();
        // A non-null part implies that pnr is non-null, which the builder below relies on. A call
        // already in flight makes the tap a no-op.
        if (part == null || pendingCall != null) {
            return;
        }
        PartCancellationRequest request = PartCancellationRequest.builder()
                .setPnrId(pnrId)
                .setPnrRevision(pnr.revision)
                .setPart(part.part)
                .setPassengerIds(part.passengerIds)
                .build();
        Call<CancellationResponse> call = getAccount().getApi().createCancellation(request);
        pendingCall = call;
        call.enqueue(quoteCallback);
        updateViews();
    }

    private void confirm() {
        if (pendingCall != null) {
            return;
        }
        // cancellationId is non-null here because onClick only calls confirm after a quote has
        // arrived. The offer is sent together with the PNR revision.
        CancellationRequest request = CancellationRequest.builder().setPnrRevision(pnr.revision).build();
        Call<CancelBookingResponse> call = getAccount().getApi().updateCancellation(cancellationId, request);
        pendingCall = call;
        call.enqueue(confirmCallback);
        updateViews();
    }

    private void showRefund(Integer cents, String currency) {
        // The view is null before onViewCreated. A null amount is shown as 0 in the given
        // currency.
        if (refundView != null) {
            refundView.setText(getString(R.string.ui_cancellation_refund,
                    CurrencyFormatter.formatCurrency(getContext(), cents != null ? cents : 0, currency)));
        }
    }

    private void updateViews() {
        // The views are null until onViewCreated, and a callback may finish before then, so
        // nothing is updated in that case.
        if (actionButton == null) {
            return;
        }
        boolean loading = pendingCall != null;
        actionButton.setIsLoading(loading);
        // Enabled only when no call is in flight and a part is checked.
        actionButton.setEnabled(!loading && getSelectedPart() != null);
        // The label follows cancellationId: it reads quote before an offer exists and confirm
        // afterwards.
        actionButton.setText(cancellationId == null ? R.string.ui_cancellation_actionQuote : R.string.ui_cancellation_actionConfirm);
        partsGroup.setEnabled(!loading);
    }
}
