/*
 * Shows a PayPal payment message as a vertical stack of a title and a subtitle inflated from a
 * merge layout. Each constructor inflates it, so both text fields exist before any other call.
 * setData fills the subtitle with a formatted price and then builds one accessibility description
 * from both texts, and setEnabled hands the enabled state to ViewEnabler for this view.
 */
package com.raldatra.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.payment.Price;
import com.raldatra.android.text.ContentDescription;
import com.raldatra.android.text.MessageBuilder;
import com.raldatra.android.text.format.PriceFormatter;
import com.raldatra.android.view.ViewEnabler;

public class PaymentPayPalView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;

    public PaymentPayPalView(Context context) {
        super(context);
        initView(context);
    }

    public PaymentPayPalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PaymentPayPalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PaymentPayPalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        // The layout is a merge file, so attaching it to this view places the title and subtitle
        // directly inside this LinearLayout with no extra wrapper.
        LayoutInflater.from(context).inflate(R.layout.payment_paypal_view_merge, this, true);
        titleView = (TextView) findViewById(R.id.paypal_message_title);
        subtitleView = (TextView) findViewById(R.id.paypal_message_subtitle);
    }

    public void setData(Price price) {
        Context context = getContext();
        MessageBuilder messageBuilder = MessageBuilder
                .from(context, R.string.ui_payment_payPal_explanationSubtitle);
        // The amount is always formatted as euros, and price must be non-null because getAmount is
        // called on it unconditionally.
        messageBuilder.put("price", PriceFormatter.format(context, price.getAmount(), "EUR"));
        subtitleView.setText(messageBuilder.format());

        ContentDescription contentDescription = ContentDescription.create();
        // Built after the subtitle text is set, so the description reads the new price; the title
        // keeps whatever text the layout gave it.
        contentDescription.append(titleView.getText());
        contentDescription.append(subtitleView.getText());
        setContentDescription(contentDescription.toString());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // ViewGroup.setEnabled changes only this view's own state, so this view and the state are
        // also handed to ViewEnabler.
        ViewEnabler.setEnabled(this, enabled);
    }
}
