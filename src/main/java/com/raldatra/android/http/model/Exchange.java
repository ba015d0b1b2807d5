/*
 * Models the outcome of an exchange: a signed amount in cents, a currency, server messages, a
 * penalty, pnr ids and a status. It stores itself in exchange_ columns and builds user-facing text
 * from these values. The sign of cents picks the case: zero means balanced, negative a refund,
 * positive a payment due. getSummary and getSuccessMessage test these cases in that order and show
 * the absolute amount in bold. getHtmlMessage joins an optional current message, the server
 * messages and a subtitle into HTML, with an unknown-state error as fallback.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.raldatra.android.R;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.util.DelimitedStringBuilder;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.StringListUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public final class Exchange extends BaseModel implements ContentValuesSource {

    /**
     * Captures the generic List<String> type that Gson needs to parse the stored pnr id JSON,
     * since a plain class literal would lose the element type.
     */
    private static final Type STRING_LIST_TYPE = new TypeToken<List<String>>() {
    }.getType();

    public enum ExchangeStatus {

        @SerializedName("delayed")
        DELAYED,
        @SerializedName("error")
        ERROR,
        @SerializedName("pending")
        PENDING,
        @SerializedName("success")
        SUCCESS,
        @SerializedName("waiting_for_confirmation")
        WAITING_FOR_CONFIRMATION,
        @SerializedName("waiting_for_payment")
        WAITING_FOR_PAYMENT;

        private static final EnumSerializedNames<ExchangeStatus> LOOKUP = EnumSerializedNames.of(ExchangeStatus.class);

        public static ExchangeStatus fromValue(String value) {
            return LOOKUP.fromSerializedName(value);
        }

        public static String toValue(ExchangeStatus status) {
            return LOOKUP.toSerializedName(status);
        }
    }

    @SerializedName("cents")
    public Integer cents;
    @SerializedName("currency")
    public String currency;
    @SerializedName("messages")
    public List<Message2> messages;
    @SerializedName("penalty_cents")
    public Integer penaltyCents;
    @SerializedName("pnr_ids")
    public List<String> pnrIds;
    @SerializedName("status")
    public ExchangeStatus status;

    public static Exchange fromCursor(Cursor cursor) {
        Exchange exchange = new Exchange();
        exchange.id = CursorUtils.getString(cursor, "exchange_id");
        exchange.cents = CursorUtils.getInteger(cursor, "exchange_cents");
        exchange.currency = CursorUtils.getString(cursor, "exchange_currency");
        // List fields are kept as JSON text in a single column; Gson returns null for a null
        // string, so a null column gives a null list.
        exchange.messages = ApiClient.GSON.fromJson(CursorUtils.getString(cursor, "exchange_messages"), Message2.MESSAGE_LIST_TYPE);
        exchange.penaltyCents = CursorUtils.getInteger(cursor, "exchange_penalty_cents");
        exchange.pnrIds = ApiClient.GSON.fromJson(CursorUtils.getString(cursor, "exchange_pnr_ids"), STRING_LIST_TYPE);
        exchange.status = ExchangeStatus.fromValue(CursorUtils.getString(cursor, "exchange_status"));
        return exchange;
    }

    @Override
    public ContentValues toContentValues(boolean onlyRemote) {
        ContentValues values = new ContentValues();
        values.put("exchange_id", id);
        values.put("exchange_cents", cents);
        values.put("exchange_currency", currency);
        values.put("exchange_messages", messages != null ? ApiClient.GSON.toJson(messages) : null);
        values.put("exchange_penalty_cents", penaltyCents);
        values.put("exchange_pnr_ids", pnrIds != null ? ApiClient.GSON.toJson(pnrIds) : null);
        values.put("exchange_status", ExchangeStatus.toValue(status));
        return values;
    }

    public SpannableStringBuilder getSummary(Context context, Account2 account) {
        // cents is unboxed here and in the sign checks, so it must be non-null; Math.abs turns a
        // refund of -1500 into a displayed 1500.
        CharSequence price = new SpannedBuilder().openSpan(new StyleSpan(Typeface.BOLD)).append(CurrencyFormatter.formatCurrencySpanned(context, Math.abs(cents), currency)).closeSpan().build();
        CharSequence warning = HtmlUtils.fromHtml((PlaceholderText.fromResource(context, R.string.ui_pnr_exchange_summary_warningExchangeIrreversible)).format());

        SpannableStringBuilder summary = new SpannableStringBuilder();
        if (isBalanced()) {
            summary.append(PlaceholderText.fromResource(context, R.string.ui_pnr_exchange_summary_messageBalanced).build());
            summary.append(' ').append(warning);

        } else if (hasRefund()) {
            summary.append(PlaceholderText.fromResource(context, R.string.ui_pnr_exchange_summary_messageWithRefund).put("refund", price).build());
            summary.append(' ').append(warning);

        } else if (needsPayment()) {
            User user = account.getUser();
            // Short-circuiting means user is queried only for a pro account. Example: a pro user
            // in an organization who cannot make purchases gets the cant-purchase message, with no
            // price and no warning.
            boolean canPurchase = !account.isPro() || !user.hasOrganization() || user.canMakePurchases(); // not a pro account, no organization, or the user may purchase
            if (!canPurchase) {
                summary.append(PlaceholderText.fromResource(context, R.string.ui_pnr_exchange_summary_messageNeedPaymentButCantPurchase).build());
            } else {
                summary.append(PlaceholderText.fromResource(context, R.string.ui_pnr_exchange_summary_messageNeedPayment).put("price", price).build());
                summary.append(' ').append(warning);
            }
        }
        return summary;
    }

    public String getHtmlMessage(Context context, String currentMessage, String currentSubtitle) {
        StringBuilder message = new StringBuilder();
        // Entries are joined by single line breaks: a current message "A" and server messages "B"
        // and "C" give "A<br/>B<br/>C".
        DelimitedStringBuilder contentBuilder = DelimitedStringBuilder.of("<br/>");
        if (!TextUtils.isEmpty(currentMessage)) {
            contentBuilder.append(currentMessage);
        }
        if (!StringListUtils.isEmpty(messages)) {
            for (Message2 exchangeMessage : messages) {
                contentBuilder.append(exchangeMessage.getHtmlText(context));
            }
        }
        if (contentBuilder.length() > 0) {
            message.append(contentBuilder.toString());
        }
        if (!TextUtils.isEmpty(currentSubtitle)) {
            message.append("<br/><br/>").append(currentSubtitle);
        }
        // Reached only when the current message, the server messages and the subtitle are all
        // empty. The result is an error line followed by its own subtitle after a blank line.
        if (message.length() == 0) {
            Message2 defaultMessage = Message2.error(context.getString(R.string.ui_pnr_exchange_summary_errorUnknownState));
            String defaultSubtitle = context.getString(R.string.ui_pnr_exchange_summary_errorUnknownStateSubtitle);
            message.append(defaultMessage.getHtmlText(context));
            message.append("<br/><br/>").append(defaultSubtitle);
        }
        return message.toString();
    }

    public CharSequence getSuccessMessage(Context context) {
        // A balanced exchange returns a plain string; the other cases return text with the bold
        // amount filled into the price or refund placeholder.
        if (isBalanced()) {
            return context.getString(R.string.ui_pnr_exchange_summary_successBalanced);
        }
        CharSequence price = new SpannedBuilder().openSpan(new StyleSpan(Typeface.BOLD)).append(CurrencyFormatter.formatCurrencySpanned(context, Math.abs(cents), currency)).closeSpan().build();
        if (hasRefund()) {
            return PlaceholderText.fromResource(context, R.string.ui_pnr_exchange_summary_successWithRefund).put("refund", price).build();
        }
        if (needsPayment()) {
            return PlaceholderText.fromResource(context, R.string.ui_pnr_exchange_summary_successWithPayment).put("price", price).build();
        }
        return null;
    }

    /**
     * Exactly one of these three sign checks holds for any non-null cents.
     */
    public boolean isBalanced() {
        return cents == 0;
    }

    public boolean hasRefund() {
        return cents < 0;
    }

    public boolean needsPayment() {
        return cents > 0;
    }
}
