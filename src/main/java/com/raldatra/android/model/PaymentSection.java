/*
 * Runs the checkout's payment controls: a terms-and-conditions check box, an
 * identification-documents check box shown only when required, an expense-system indicator and the
 * pay button. The constructor looks up each view in the given container, wires the listeners, and
 * sets the conditions text and pay label from the expense systems, the remaining balance and the
 * stored base currency. A change to either check box is copied onto its paired text view and then
 * passed to the optional Listener. isAccepted reads the box state, reset clears it, and the
 * setters adjust visibility and enabled state afterwards.
 */
package com.raldatra.android.model;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStoreImpl;
import com.raldatra.android.feature.multi_currency.mapper.StoredCurrencyMapper;
import com.raldatra.android.feature.multi_currency.persistence.PreferencesCurrencySettings;
import com.raldatra.android.http.model.TransportCompany;
import com.raldatra.android.http.model.User;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.StringUtils;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.widget.CheckBox;
import com.raldatra.android.widget.CheckableImageView;
import com.raldatra.android.widget.CheckableTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PaymentSection {
    /**
     * Callbacks for the owner: checked changes arrive after the paired text view has been updated,
     * and pay clicks arrive with the clicked view.
     */
    public interface Listener {

        void onCheckedChanged(View checkBox, boolean isChecked);

        void onPayClicked(View button);
    }

    private final Extras options;
    /**
     * Lets a tap on the identification text flip its check box, so the text acts as part of the
     * box.
     */
    private final View.OnClickListener identificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            identificationCheckBox.toggle();
        }
    };
    /**
     * Forwards pay clicks only when a listener is set; until setListener is called, clicks are
     * dropped.
     */
    private final View.OnClickListener payClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onPayClicked(v);
            }
        }
    };
    /**
     * Shared by both check boxes, so an identity comparison picks which text view to sync before
     * the same view and state are passed on to the listener.
     */
    private final CheckableImageView.OnCheckedChangeListener checkedChangeListener = new CheckableImageView.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CheckableImageView view, boolean isChecked) {
            if (view == conditionsCheckBox) {
                conditionsText.setChecked(isChecked);
            } else if (view == identificationCheckBox) {
                identificationText.setChecked(isChecked);
            }

            if (null != listener) {
                listener.onCheckedChanged(view, isChecked);
            }
        }
    };

    private final CheckBox conditionsCheckBox;
    private final CheckableTextView conditionsText;
    private final CheckBox identificationCheckBox;
    private final CheckableTextView identificationText;
    private final View expenseSystemIcon;
    private final View expenseSystemText;

    private final View payButton;
    private final TextView payText;
    private final View payIcon;

    /**
     * Supplies the base currency used to express the remaining balance on the pay label.
     */
    private final CurrencyStore currencyInteractor;
    private final CurrencyConverter currencyHelper = new CurrencyConverter();

    private final List<TransportCompany> expenseSystems;
    /**
     * When false, isAccepted ignores the identification box and only the conditions box counts.
     */
    private final boolean identificationRequired;
    /**
     * May stay null; every use is guarded by a null check.
     */
    private Listener listener;

    /**
     * Order matters here: options, expenseSystems and currencyInteractor are assigned first
     * because buildConditionsText and buildPayLabel read them. Each view is also looked up before
     * the builder that takes its context from it.
     */
    public PaymentSection(Context context, Extras options, boolean identificationRequired, List<TransportCompany> expenseSystems, ViewGroup container) {
        this.currencyInteractor = createCurrencyInteractor(context);
        this.options = options;
        this.identificationRequired = identificationRequired;
        this.expenseSystems = expenseSystems;

        expenseSystemIcon = container.findViewById(R.id.expense_system_icon);
        expenseSystemText = container.findViewById(R.id.expense_system_text);

        // Terms and conditions
        conditionsCheckBox = container.findViewById(R.id.conditions_check_box);
        conditionsCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        conditionsText = container.findViewById(R.id.conditions_text);
        conditionsText.setMovementMethod(LinkMovementMethod.getInstance());
        conditionsText.setText(buildConditionsText());
        // conditionsClickListener is a field initializer declared further down; field initializers
        // run before the constructor body, so it is already set here.
        conditionsText.setOnClickListener(conditionsClickListener);
        // Copied from the text just set, so it must come after setText.
        conditionsText.setContentDescription(conditionsText.getText().toString());

        identificationCheckBox = container.findViewById(R.id.identification_documents_check_box);
        identificationCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        identificationText = container.findViewById(R.id.identification_documents_text);
        identificationText.setOnClickListener(identificationClickListener);
        identificationText.setContentDescription(identificationText.getText().toString());

        // There is no else branch, so when identification is not required the views keep whatever
        // visibility the layout gives them.
        if (identificationRequired) {
            identificationCheckBox.setVisibility(View.VISIBLE);
            identificationText.setVisibility(View.VISIBLE);
        }

        payButton = container.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(payClickListener);
        payIcon = container.findViewById(R.id.btn_pay_icon);
        payText = container.findViewById(R.id.btn_pay_text);
        payText.setText(buildPayLabel());
    }

    /**
     * Builds a currency store over the app's shared preferences, with Gson serialising the stored
     * settings and StoredCurrencyMapper mapping them.
     */
    private CurrencyStore createCurrencyInteractor(Context context) {
        final PreferencesCurrencySettings preferences = new PreferencesCurrencySettings(
            AppPreferences.getInstance(context),
            new Gson()
        );

        return new CurrencyStoreImpl(
            preferences,
            new StoredCurrencyMapper()
        );
    }

    /**
     * Lists the app's own label first, then each expense system's label, skipping empty ones. For
     * example, two companies where one has an empty label give a two-name list. The joined names
     * fill the fromText placeholder, and the result is parsed as HTML so LinkMovementMethod can
     * make its links tappable.
     */
    private CharSequence buildConditionsText() {
        final Context context = conditionsCheckBox.getContext();

        final List<String> companyNames = new ArrayList<>();
        companyNames.add(context.getString(R.string.ui_cart_from_ct));

        for (TransportCompany company : expenseSystems) {
            final String name = company.getLabel(context);
            if (!TextUtils.isEmpty(name)) {
                companyNames.add(name);
            }
        }

        final PlaceholderText resource = PlaceholderText.fromResource(context, R.string.ui_cart_iAcceptTheTermsAndConditionsX);

        return HtmlUtils.fromHtml(resource.put("fromText", StringUtils.joinList(context, companyNames)).format());
    }

    /**
     * A zero remaining balance gives the plain pay string. Any other balance is converted to the
     * base currency and formatted with that currency's ISO code inside the pay-button template.
     */
    private CharSequence buildPayLabel() {
        final CurrencyDomain base = currencyInteractor.getBaseCurrency();
        final Context context = payButton.getContext();
        final int balance = options.getRemainingBalance();

        if (balance == 0) {
            return context.getString(R.string.ui_payment_pay);
        }

        final int price = currencyHelper.convertAmount(balance, base);
        return PlaceholderText.fromResource(context, R.string.ui_cart_payButton)
                              .put("formattedPrice", CurrencyFormatter.formatCurrencySpanned(context, price, base.isoCode))
                              .build();
    }

    /**
     * getSelectionStart and getSelectionEnd return -1 when the text has no selection. A tap that
     * LinkMovementMethod turns into a link selection therefore opens the link without flipping the
     * box.
     */
    private final View.OnClickListener conditionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                // Toggle the check box only when the text has no selection.
                final TextView textView = (TextView) v;
                final int selectionStart = textView.getSelectionStart();
                final int selectionEnd = textView.getSelectionEnd();

                if (selectionStart < 0 || selectionEnd < 0) {
                    conditionsCheckBox.toggle();
                }
            }
        }
    };

    /**
     * Both boxes must be checked when identification is required; otherwise only the conditions
     * box decides.
     */
    public boolean isAccepted() {
        if (identificationRequired && !identificationCheckBox.isChecked()) {
            return false;
        }

        return conditionsCheckBox.isChecked();
    }

    public void reset() {
        conditionsCheckBox.setChecked(false);
        // Skips the check-mark transition so the box shows its unchecked state immediately.
        conditionsCheckBox.jumpDrawablesToCurrentState();

        identificationCheckBox.setChecked(false);
        identificationCheckBox.jumpDrawablesToCurrentState();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setExpenseSystemVisible(User user) {
        // A null user, or one without the id, hides the icon and text with GONE, so they take no
        // layout space.
        final boolean visible = null != user && user.hasConcurId();

        expenseSystemIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        expenseSystemText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPayEnabled(boolean enabled) {
        payButton.setEnabled(enabled);

        // The icon is only dimmed to half opacity rather than disabled; the button itself carries
        // the enabled state.
        payIcon.setAlpha(enabled ? 1f : .5f);

        payText.setEnabled(enabled);
    }
}
