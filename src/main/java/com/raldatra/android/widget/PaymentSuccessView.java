/*
 * Shows the result screen after a payment and reports which of its actions the user tapped. The
 * constructor inflates a merge layout into this vertical layout, caches the child views and
 * attaches one shared click listener to the four tappable ones. showSuccess and showPartialSuccess
 * both call updateViews, which fills the title, icon and message and shows or hides the rating,
 * account, expense and card sections. Clicks are forwarded to the listener given to
 * setOnPaymentCompletionListener, and are dropped while none is set.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.CardType;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.CurrencyFormatter;

public class PaymentSuccessView extends LinearLayout {

    /**
     * Callback with one method per tappable view; the shared click listener calls exactly one of
     * them for each click.
     */
    public interface PaymentCompletionListener {

        void onRateClicked();

        void onCreditCardClicked();

        void onCreateAccountClicked();

        void onOkClicked();
    }

    /**
     * One listener serves all four clickable views and tells them apart by reference. As a field
     * initializer it runs before the constructor body, so it is already non-null when initViews
     * attaches it.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener registered, the click is ignored rather than queued, so taps made
            // before setOnPaymentCompletionListener are lost.
            if (paymentCompletionListener == null) {
                return;
            }

            // Views are compared by identity against the cached fields, so a view only reaches a
            // callback if initViews both cached it and gave it this listener.
            if (view == creditCardTextView) {
                paymentCompletionListener.onCreditCardClicked();
            } else if (view == okButton) {
                paymentCompletionListener.onOkClicked();
            } else if (view == rateOnPlaystoreButton) {
                paymentCompletionListener.onRateClicked();
            } else if (view == createAccountButton) {
                paymentCompletionListener.onCreateAccountClicked();
            }
        }
    };

    /**
     * The only constructor is the one used for XML inflation. initViews must finish here because
     * updateViews and setEnabled dereference the cached child views without null checks.
     */
    public PaymentSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private TextView titleView;

    private ImageView iconView;

    private TextView textView;

    private View expenseSystemIconView;

    private View expenseSystemTextView;

    private ImageView creditCardIconView;

    private TextView creditCardTextView;

    private TextView createAccountHeaderView;

    private View createAccountContainer;

    private ImageView createAccountIconView;

    private TextView createAccountDescriptionView;

    private TextView createAccountButton;

    private TextView rateOnPlaystoreHeaderView;

    private View rateOnPlaystoreButtonContainer;

    private TextView rateOnPlaystoreButton;

    private Button okButton;

    private PaymentCompletionListener paymentCompletionListener;

    private void initViews(Context context) {
        setOrientation(VERTICAL);

        // Attaching to this view makes the merge layout's children direct children of this
        // vertical LinearLayout, so the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.payment_success_view_merge, this, true);

        titleView = findViewById(R.id.title);
        iconView = findViewById(R.id.icon);
        textView = findViewById(R.id.text);
        expenseSystemIconView = findViewById(R.id.expense_system_icon);
        expenseSystemTextView = findViewById(R.id.expense_system_text);
        creditCardIconView = findViewById(R.id.credit_card_icon);
        creditCardTextView = findViewById(R.id.credit_card_text);
        // Only the credit card text, create account button, rating button and OK button get the
        // listener, matching the four branches in clickListener.
        creditCardTextView.setOnClickListener(clickListener);
        createAccountHeaderView = findViewById(R.id.create_account_header);
        createAccountContainer = findViewById(R.id.create_account_container);
        createAccountIconView = findViewById(R.id.create_account_icon);
        createAccountDescriptionView = findViewById(R.id.create_account_description);
        createAccountButton = findViewById(R.id.create_account_button);
        createAccountButton.setOnClickListener(clickListener);
        rateOnPlaystoreHeaderView = findViewById(R.id.rate_on_playstore_header);
        rateOnPlaystoreButtonContainer = findViewById(R.id.rate_on_playstore_button_container);
        rateOnPlaystoreButton = findViewById(R.id.rate_on_playstore_button);
        rateOnPlaystoreButton.setOnClickListener(clickListener);
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(clickListener);
    }

    /**
     * Fills every part of the screen from the arguments. ticketPrice is read only when success is
     * false, so showSuccess can pass 0. The same totalSatisfaction value both shows the rating
     * section and picks the account copy.
     */
    private void updateViews(boolean displayAlertViewCreateAccount, boolean cardSaved, CardType cardType,
                             boolean displayExpenseSystemInfo, boolean success, int ticketCount, int ticketPrice,
                             int totalSatisfaction) {
        final Context context = getContext();
        final int iconResId;
        final CharSequence title;
        final CharSequence description;

        if (success) {
            title = context.getString(R.string.ui_payment_result_successTitle);
            description = context.getString(R.string.ui_payment_result_success);
            iconResId = R.drawable.ic_circle_success;
        } else {
            title = context.getString(R.string.ui_payment_result_partialSuccessTitle);
            // The "amount" placeholder in the partial success string is replaced by ticketPrice
            // formatted by CurrencyFormatter with the currency code "EUR"; the int is passed
            // through unchanged.
            description = PlaceholderText.fromResource(context, R.string.ui_payment_result_partialSuccess)
                                         .put("amount",
                                             CurrencyFormatter.formatCurrencySpanned(context, ticketPrice, "EUR"))
                                         .build();
            iconResId = R.drawable.ic_circle_error;
        }

        // Scores below 3 show the rating header and button; 3 or more hide both. For example 2
        // shows them and 3 hides them.
        if (totalSatisfaction < 3) {
            rateOnPlaystoreHeaderView.setVisibility(VISIBLE);
            rateOnPlaystoreButtonContainer.setVisibility(VISIBLE);
        } else {
            rateOnPlaystoreHeaderView.setVisibility(GONE);
            rateOnPlaystoreButtonContainer.setVisibility(GONE);
        }

        final int titleResId;
        final int descriptionResId;
        final int accountIconResId;

        // The account section is hidden or shown as a whole. Its title, text and icon are only set
        // when it is shown, so a hidden section keeps whatever it last displayed.
        if (displayAlertViewCreateAccount) {
            createAccountHeaderView.setVisibility(VISIBLE);
            createAccountContainer.setVisibility(VISIBLE);

            // Uses the same cutoff as the rating section: below 3 picks the "save time" title,
            // text and icon, otherwise the "real time" ones.
            if (totalSatisfaction < 3) {
                titleResId = R.string.ui_payment_result_createAccount_saveTimeTitle;
                descriptionResId = R.string.ui_payment_result_createAccount_saveTimeDescription;
                accountIconResId = R.drawable.ic_create_account_save_time;
            } else {
                titleResId = R.string.ui_payment_result_createAccount_realTimeTitle;
                descriptionResId = R.string.ui_payment_result_createAccount_realTimeDescription;
                accountIconResId = R.drawable.ic_create_account_realtime;
            }

            createAccountHeaderView.setText(titleResId);
            createAccountDescriptionView.setText(descriptionResId);
            createAccountIconView.setImageResource(accountIconResId);
        } else {
            createAccountHeaderView.setVisibility(GONE);
            createAccountContainer.setVisibility(GONE);
        }

        titleView.setText(title);
        iconView.setImageResource(iconResId);
        textView.setText(description);
        // The whole view's content description is set to the same message, so accessibility
        // services can announce the result without reading each child.
        setContentDescription(description);
        expenseSystemIconView.setVisibility(displayExpenseSystemInfo ? VISIBLE : GONE);
        expenseSystemTextView.setVisibility(displayExpenseSystemInfo ? VISIBLE : GONE);
        creditCardIconView.setVisibility(cardSaved ? VISIBLE : GONE);
        if (cardSaved) {
            // cardType is dereferenced only when cardSaved is true, so it must be non-null in that
            // case. Its id becomes the drawable level, from which the icon's drawable can choose
            // what to draw.
            creditCardIconView.getDrawable().setLevel(cardType.id);
        }
        // When no card was saved the message is null; setTextOrHide then decides from that value
        // whether the text view stays visible.
        String saveCardMessage = cardSaved ? getContext().getString(R.string.ui_payment_result_saveCard) : null;
        TextViewHelper.setTextOrHide(creditCardTextView, saveCardMessage);
        // The OK label is a plural chosen by ticketCount, so one ticket and several tickets can
        // get different wording.
        okButton.setText(context.getResources().getQuantityString(
                R.plurals.ui_payment_result_actionViewTickets, ticketCount));
    }

    /**
     * Full success: the price placeholder is unused, so 0 is passed for ticketPrice.
     */
    public void showSuccess(boolean displayAlertViewCreateAccount, boolean cardSaved, CardType cardType,
                            boolean displayExpenseSystemInfo, int ticketCount, int totalSatisfaction) {
        updateViews(displayAlertViewCreateAccount, cardSaved, cardType, displayExpenseSystemInfo, true, ticketCount, 0,
            totalSatisfaction);
    }

    /**
     * Partial success: ticketPrice fills the amount shown in the message.
     */
    public void showPartialSuccess(boolean displayAlertViewCreateAccount, boolean cardSaved, CardType cardType,
                                   boolean displayExpenseSystemInfo, int ticketCount, int ticketPrice,
                                   int totalSatisfaction) {
        updateViews(displayAlertViewCreateAccount, cardSaved, cardType, displayExpenseSystemInfo, false, ticketCount,
            ticketPrice, totalSatisfaction);
    }

    /**
     * Passes the enabled state on to each cached child listed below, so they draw and behave in
     * the matching state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
        expenseSystemIconView.setEnabled(enabled);
        expenseSystemTextView.setEnabled(enabled);
        creditCardIconView.setEnabled(enabled);
        creditCardTextView.setEnabled(enabled);
        createAccountHeaderView.setEnabled(enabled);
        createAccountDescriptionView.setEnabled(enabled);
        createAccountButton.setEnabled(enabled);
        rateOnPlaystoreHeaderView.setEnabled(enabled);
        rateOnPlaystoreButton.setEnabled(enabled);
        okButton.setEnabled(enabled);
    }

    /**
     * Replaces any earlier listener. null is accepted, and clicks are then ignored.
     */
    public void setOnPaymentCompletionListener(PaymentCompletionListener listener) {
        paymentCompletionListener = listener;
    }
}
