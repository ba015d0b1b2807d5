/*
 * Lists saved payment cards in two sections: organisation cards matched by
 * PaymentCard.businessFilter, and personal cards for the rest. When the list is empty it shows a
 * no-cards section instead. A null list hides all three card sections and switches the other-means
 * header to its visitor text. setData rebuilds the sections only when the list or the visitor flag
 * has changed. Clicks on a card row or on the card input row go through one shared listener to the
 * registered PaymentMeansListener.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.PaymentCard;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.StringListUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.widget.listitem.PaymentCardItemView;

import java.util.List;

public class PaymentMeansView extends LinearLayout {
    public interface PaymentMeansListener {
        void onPaymentCardClick(PaymentCard paymentCard, PaymentCardItemView view);

        void onPaymentCardInputClick(View view);
    }

    private PaymentMeansListener callback;

    private TextView noPaymentCardsHeader;
    private ViewGroup noPaymentCardsContainer;
    private TextView organisationHeader;
    private ViewGroup organisationContainer;
    private TextView personalHeader;
    private ViewGroup personalContainer;
    private TextView otherMeansHeader;
    private View paymentCardInput;

    private List<PaymentCard> paymentCards;
    private boolean visitor;

    // Clicks

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while no callback is set.
            if (callback == null) {
                return;
            }

            // Compared by identity with the input row found in init. Any other view reaches the
            // callback only if it is a card row.
            if (v == paymentCardInput) {
                callback.onPaymentCardInputClick(v);
            } else if (v instanceof PaymentCardItemView) {
                PaymentCardItemView item = (PaymentCardItemView) v;
                callback.onPaymentCardClick(item.getPaymentCard(), item);
            }
        }
    };

    public PaymentMeansView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void updateOtherMeansHeader() {
        // The text depends only on whether paymentCards is null; a null list gives the visitor
        // header.
        final int otherMeansHeaderRes = paymentCards == null ? R.string.ui_payment_means_visitor : R.string.ui_payment_means_otherMeans;
        otherMeansHeader.setText(otherMeansHeaderRes);
    }

    /**
     * There are three states. A null list hides every card section, an empty list shows only the
     * no-cards section, and a non-empty list splits the cards into the two sections.
     */
    private void updateSections() {
        if (paymentCards == null) {
            noPaymentCardsHeader.setVisibility(GONE);
            noPaymentCardsContainer.setVisibility(GONE);

            organisationHeader.setVisibility(GONE);
            organisationContainer.setVisibility(GONE);

            personalHeader.setVisibility(GONE);
            personalContainer.setVisibility(GONE);
        } else if (StringListUtils.isEmpty(paymentCards)) {
            noPaymentCardsHeader.setVisibility(VISIBLE);
            noPaymentCardsContainer.setVisibility(VISIBLE);

            organisationHeader.setVisibility(GONE);
            organisationContainer.setVisibility(GONE);

            personalHeader.setVisibility(GONE);
            personalContainer.setVisibility(GONE);
        } else {
            noPaymentCardsHeader.setVisibility(GONE);
            noPaymentCardsContainer.setVisibility(GONE);

            // Split the payment cards lists
            final List<PaymentCard> organisationPaymentCards = Stream.of(paymentCards)
                .filter(PaymentCard.businessFilter)
                .collect(Collectors.toList());

            // Each card lands in exactly one list, because this filter is the negation of the
            // first.
            final List<PaymentCard> personalPaymentCards = Stream.of(paymentCards)
                .filter(PaymentCard.businessFilter.negate())
                .collect(Collectors.toList());

            fillSection(
                organisationPaymentCards,
                R.plurals.ui_payment_means_organisationPaymentCards,
                organisationHeader,
                organisationContainer
            );

            fillSection(
                personalPaymentCards,
                R.plurals.ui_payment_means_yourPaymentCards,
                personalHeader,
                personalContainer
            );
        }
    }

    private void fillSection(List<PaymentCard> items, int header, TextView headerView, ViewGroup container) {
        // Old rows are removed first so a refresh does not add rows twice. An empty list then
        // hides both the header and the container.
        container.removeAllViews();
        if (StringListUtils.isEmpty(items)) {
            headerView.setVisibility(GONE);
            container.setVisibility(GONE);
            return;
        }

        Context context = getContext();

        // The header uses a plural resource chosen by the number of cards.
        headerView.setText(PlaceholderText.fromPlurals(context, header, items.size()).build());
        headerView.setVisibility(VISIBLE);

        container.setVisibility(VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(context);

        int size = items.size();
        for (int i = 0; i < size; i++) {
            PaymentCard paymentCard = items.get(i);
            // A divider goes between rows, never before the first. Example: three cards give card,
            // divider, card, divider, card.
            if (i > 0) {
                inflater.inflate(R.layout.horizontal_divider_medium, container, true);
            }

            PaymentCardItemView itemView = PaymentCardItemView.inflate(context, container);
            itemView.setData(paymentCard);
            // The enabled state is the inverse of isExpired().
            itemView.setEnabled(!paymentCard.isExpired());
            itemView.setOnClickListener(clickListener);
            container.addView(itemView);
        }
    }

    /**
     * Skips children that are not card rows, such as the dividers, and returns the first row whose
     * card id equals cardId. Returns null when none match. cardId must not be null.
     */
    private View findCardViewIn(String cardId, ViewGroup container) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (!(child instanceof PaymentCardItemView)) {
                continue;
            }

            PaymentCardItemView view = (PaymentCardItemView) child;
            PaymentCard paymentCard = view.getPaymentCard();
            if (cardId.equals(paymentCard.id)) {
                return view;
            }
        }

        return null;
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.payment_means_view_merge, this, true);

        noPaymentCardsHeader = (TextView) findViewById(R.id.no_payment_cards_header);
        noPaymentCardsContainer = (ViewGroup) findViewById(R.id.no_payment_cards_container);
        organisationHeader = (TextView) findViewById(R.id.payment_cards_organisation_header);
        organisationContainer = (ViewGroup) findViewById(R.id.payment_cards_organisation_container);
        personalHeader = (TextView) findViewById(R.id.payment_cards_personal_header);
        personalContainer = (ViewGroup) findViewById(R.id.payment_cards_personal_container);
        otherMeansHeader = (TextView) findViewById(R.id.other_payment_means_header);
        paymentCardInput = findViewById(R.id.payment_card_input);
        paymentCardInput.setOnClickListener(clickListener);
    }

    /**
     * Searches the organisation section first, then the personal one.
     */
    public View findPaymentCardView(String cardId) {
        View view = findCardViewIn(cardId, organisationContainer);
        if (view != null) {
            return view;
        }

        return findCardViewIn(cardId, personalContainer);
    }

    public View getPaymentCardInputView() {
        return paymentCardInput;
    }

    public void setData(List<PaymentCard> paymentCards, boolean visitor) {
        // Skips the rebuild when the list (compared with ObjectUtils.equalsNullable) and the
        // visitor flag are both unchanged.
        if (ObjectUtils.equalsNullable(this.paymentCards, paymentCards) && this.visitor == visitor) {
            return;
        }

        this.paymentCards = paymentCards;
        this.visitor = visitor;

        // The sections are rebuilt before the header, both from the fields just set.
        updateSections();
        updateOtherMeansHeader();
    }

    public void setCallback(PaymentMeansListener callback) {
        this.callback = callback;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state to each child, since disabling a layout does not change its children.
        super.setEnabled(enabled);
        noPaymentCardsHeader.setEnabled(enabled);
        noPaymentCardsContainer.setEnabled(enabled);
        organisationHeader.setEnabled(enabled);
        organisationContainer.setEnabled(enabled);
        personalHeader.setEnabled(enabled);
        personalContainer.setEnabled(enabled);
        otherMeansHeader.setEnabled(enabled);
        paymentCardInput.setEnabled(enabled);
    }
}
