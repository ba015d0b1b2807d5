/*
 * Lets the user edit the label of one payment card, chosen by the id in the arguments. Loader 1
 * delivers the card, and bindPaymentCard fills the number, expiry and label views once both the
 * view and the card exist. Each text change copies the field into label. save() sends a request
 * that carries only the label, shows progress, and on success writes the label to the content
 * provider and tells the listener. The fragment is retained, so card, label and loading outlive
 * view recreation and are re-applied to new views.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.PaymentCard;
import com.raldatra.android.http.model.request.PaymentCardRequest;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.text.StringUtils;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.TextViewHelper;

public final class PaymentCardEditFragment extends BaseFragment2 {

    /**
     * Null until the loader delivers and again after a reset. save and bindPaymentCard do nothing
     * while it is null.
     */
    private PaymentCard card;

    private FloatingHintEditText labelField;
    private TextView expirationDateView;
    private TextView numberView;

    /**
     * Set to true by save. It returns to false only when a request fails.
     */
    private boolean loading;
    /**
     * Null until the field's text first changes. Binding calls setText, which fires labelWatcher,
     * so after the first bind this holds the card's label unless the user has edited it.
     */
    private String label;

    private String paymentCardId;

    private PaymentCardEditListener listener;

    /**
     * Attached to the activity in onAttach and detached in onDetach.
     */
    private final ApiCallback<okhttp3.ResponseBody> requestCallback = new ApiCallback<okhttp3.ResponseBody>() {
        @Override
        protected void onRequestFinished(boolean successful) {
            // Only a failure clears loading here; a successful response is handled in
            // handleResponse.
            if (!successful) {
                setLoading(false);
            }
        }

        @Override
        protected void handleResponse(okhttp3.ResponseBody body, retrofit2.Response headers) {
            final ContentValues values = new ContentValues();
            values.put("payment_card_label", label);

            // Writes the saved label into the local provider row, so other screens reading that
            // row show it without a reload.
            getApplicationContext().getContentResolver().update(ProviderContract.PaymentCards.forId(paymentCardId), values, null, null);

            if (listener != null) {
                listener.onSaved(paymentCardId);
            }
        }
    };

    private final AccountLoaderCallbacks<PaymentCard> loaderCallbacks = new AccountLoaderCallbacks<PaymentCard>() {
        @Override
        public void onLoaderReset(androidx.loader.content.Loader<PaymentCard> loader) {
            // After a reset, card is null and bindPaymentCard returns early, so the views keep the
            // values last shown.
            if (loader.getId() == 1) {
                card = null;
                bindPaymentCard();
            }
        }

        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getCurrentAccount();
        }

        @Override
        public androidx.loader.content.Loader<PaymentCard> createAccountLoader(int id, Bundle args, Account2 account) {
            switch (id) {
                case 1:
                    // Any loader id other than 1 gets no loader.
                    return new PaymentCardLoader(getActivity(), paymentCardId);
            }

            return null;
        }

        @Override
        public void onLoadFinished(androidx.loader.content.Loader<PaymentCard> loader, PaymentCard data) {
            if (loader.getId() == 1) {
                card = data;
                bindPaymentCard();
            }
        }
    };

    private final TextWatcher labelWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Also runs when bindPaymentCard calls setText, which is how label picks up the card's
            // label.
            label = labelField.getTextAsString();
        }
    };

    public static PaymentCardEditFragment newInstance(String paymentCardId) {
        final PaymentCardEditFragment fragment = new PaymentCardEditFragment();

        final Bundle arguments = new Bundle();
        arguments.putString("arg:paymentCardId", paymentCardId);

        fragment.setArguments(arguments);

        return fragment;
    }

    private void setLoading(boolean loading) {
        // The flag is stored before the view is touched. If there is no view now,
        // onActivityCreated and onViewStateRestored re-apply it later.
        this.loading = loading;

        final BaseActivity activity = getCaptainActivity();

        if (activity != null) {
            if (loading) {
                activity.showProgress();
            } else {
                activity.hideProgress();
            }
        }

        updateLoadingState();
    }

    private void updateLoadingState() {
        if (getView() == null) {
            return;
        }

        // The activity's discard/done bar and the label field both follow the same loading flag.
        getCaptainActivity().getDiscardDoneBar().setLoading(loading);

        labelField.setEnabled(!loading);
    }

    private void bindPaymentCard() {
        if (getView() == null) {
            return;
        }

        if (card == null) {
            return;
        }

        TextViewHelper.setTextOrHide(numberView, card.getMaskedNumber());
        TextViewHelper.setTextOrHide(expirationDateView, card.getExpirationLabel());

        // Index 0 is the left compound drawable. Its level is set to the card type id, so a
        // level-aware drawable can show the card brand.
        final Drawable[] compoundDrawables = numberView.getCompoundDrawables();
        final Drawable cardDrawable = compoundDrawables[0];
        if (cardDrawable != null) {
            cardDrawable.setLevel(card.type.id);
        }

        // A pending edit wins over the card's label, so a reload or a recreated view does not
        // discard text the user typed.
        labelField.setText(label == null ? card.getLabel() : label);
        labelField.moveCursorToEnd();
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("settings", "paymentCards", "edit");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts before binding. With a retained instance, card may already be loaded,
        // so binding straight away fills the new views. setLoading(loading) then re-applies
        // progress to the new activity and views.
        getLoaderManager().initLoader(1, null, loaderCallbacks);
        bindPaymentCard();
        setLoading(loading);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        requestCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentCardId = getArguments().getString("arg:paymentCardId");
        // Because the instance is retained, onCreate runs once, and paymentCardId and the other
        // fields survive configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_card_edit, container, false);
    }

    @Override
    public void onDestroyView() {
        expirationDateView = null;
        // The watcher is removed before the field is released, so teardown text changes do not
        // overwrite label.
        labelField.removeTextWatcher(labelWatcher);
        labelField = null;
        numberView = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        requestCallback.detach();
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        expirationDateView = (TextView) view.findViewById(R.id.expiration_date);

        labelField = (FloatingHintEditText) view.findViewById(R.id.label_field);
        labelField.addTextWatcher(labelWatcher);

        numberView = (TextView) view.findViewById(R.id.number);
        // Set the number field to a calculated fixed width: card icon, its padding
        // and a masked card number.
        final int iconWidth = numberView.getCompoundDrawables()[0].getIntrinsicWidth();
        final int iconPadding = numberView.getCompoundDrawablePadding();
        final float textWidth = numberView.getPaint().measureText("\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 0000");
        numberView.setWidth(iconWidth + iconPadding + (int) textWidth);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restoring view state can overwrite the field's enabled state, so the loading state is
        // applied again afterwards.
        updateLoadingState();
    }

    public void save() {
        // Nothing is sent while a request is running, before the card has loaded, or when there is
        // no view.
        if (loading || card == null || getView() == null) {
            return;
        }

        // An unchanged label counts as a cancel and sends no request; the comparison is null-safe.
        if (StringUtils.equalsNullSafe(label, card.label)) {
            if (listener != null) {
                listener.onCancelled();
            }

            return;
        }

        final PaymentCardRequest request = PaymentCardRequest.builder()
                .setLabel(label)
                .build();

        // Progress is shown and the field disabled before the request is queued, so it cannot be
        // edited or resent in the meantime.
        setLoading(true);

        getAccount().getApiService().updatePaymentCard(paymentCardId, request).enqueue(requestCallback);
    }

    public void setListener(PaymentCardEditListener listener) {
        this.listener = listener;
    }

    public interface PaymentCardEditListener {

        void onCancelled();

        void onSaved(String paymentCardId);

    }
}
