/*
 * Shows a save button for a payment card handed over in the arguments, and passes the save and
 * cancel decisions to a PaymentCardSaveListener. A tap hands the card to onPaymentCardSaved. The
 * host then reports progress through setSaving, which disables the button and shows it loading.
 * The saving flag is kept on the fragment, so it is applied whenever a view exists: at once from
 * setSaving, or in onViewStateRestored after the view is rebuilt.
 */
package com.raldatra.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.model.PaymentCard;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.ProgressButton;

public class PaymentCardSaveFragment extends BaseFragment2 {

    private static final String ARG_SOURCE_TRACKING = "arg:sourceTracking";
    private static final String STATE_PAYMENT_CARD_INPUT = "state:paymentCardInput";

    private PaymentCard paymentCard;
    private TrackingContext tracking;
    private PaymentCardSaveListener listener;
    /**
     * Set only through setSaving; the fragment never resets it itself.
     */
    private boolean saving;
    private ProgressButton saveButton;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener, a tap does nothing.
            if (listener != null) {
                listener.onPaymentCardSaved(paymentCard);
            }
        }
    };

    public static PaymentCardSaveFragment newInstance(PaymentCard input, TrackingContext sourceTracking) {
        final PaymentCardSaveFragment fragment = new PaymentCardSaveFragment();
        Bundle arguments = new Bundle();
        // The card is stored under STATE_PAYMENT_CARD_INPUT, the same key onCreate reads back.
        arguments.putParcelable(STATE_PAYMENT_CARD_INPUT, input);
        arguments.putParcelable(ARG_SOURCE_TRACKING, sourceTracking);

        fragment.setArguments(arguments);
        return fragment;
    }

    private void updateSaveButton() {
        // setSaving can arrive while no view exists; the flag is then kept and applied in
        // onViewStateRestored.
        if (getView() != null) {
            saveButton.setEnabled(!saving);
            saveButton.setIsLoading(saving);
        }
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // Appends two segments, payment and then savePaymentCard, to the source path; tracking is
        // set in onCreate.
        return tracking.getPath().append("payment", "savePaymentCard");
    }

    @Override
    public String getTrackingLabel() {
        return tracking.getLabel();
    }

    /**
     * Only notifies the listener; it does not remove or close the fragment.
     */
    public void cancel() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    public void setListener(PaymentCardSaveListener listener) {
        this.listener = listener;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
        updateSaveButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        paymentCard = args.getParcelable(STATE_PAYMENT_CARD_INPUT);
        tracking = args.getParcelable(ARG_SOURCE_TRACKING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_card_save, container, false);
    }

    @Override
    public void onDestroyView() {
        // Released along with the view; updateSaveButton checks getView before it uses this field.
        saveButton = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        saveButton = (ProgressButton) view.findViewById(R.id.save_payment_card);
        saveButton.setOnClickListener(clickListener);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reapplies the saving state to the new button once onViewCreated has found it.
        updateSaveButton();
    }

    public interface PaymentCardSaveListener {
        void onCancelled();

        void onPaymentCardSaved(PaymentCard paymentCard);
    }
}
