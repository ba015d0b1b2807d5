/*
 * Shows one saved payment card read-only: its label, masked number, expiration label, a type icon
 * and a warning when the card has expired. setData fills these views and joins the label, the
 * card's accessibility description and any warning text into one content description for the whole
 * view. The child views come from a merge layout inflated in onFinishInflate, so setData and
 * setEnabled rely on that having run first.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.PaymentCard;
import com.raldatra.android.model.Notice;
import com.raldatra.android.text.SemicolonJoiner;
import com.raldatra.android.util.BuildVersion;

import java.util.ArrayList;
import java.util.List;

public class PaymentCardView extends LinearLayout {

    private TextView labelView;
    private TextView numberView;
    private TextView expirationDateView;

    private NoticeView warningView;

    private PaymentCard paymentCard;

    public PaymentCardView(Context context, AttributeSet attrs) {
        // Uses the ctPaymentCardViewStyle theme attribute as the default style.
        this(context, attrs, R.attr.ctPaymentCardViewStyle);
    }

    public PaymentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Transition names exist only from Lollipop on, so older devices skip this step.
     */
    public void updateTransitionName() {
        if (BuildVersion.hasLollipop()) {
            setTransitionName(getContext().getString(R.string.transitionName_payment_selectedItem));
        }
    }

    public PaymentCard getPaymentCard() {
        return paymentCard;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        inflater.inflate(R.layout.payment_card_view_merge, this);

        expirationDateView = (TextView) findViewById(R.id.expiration_date);
        labelView = (TextView) findViewById(R.id.label);
        numberView = (TextView) findViewById(R.id.number);
        warningView = (NoticeView) findViewById(R.id.warning);

        // Gives the number view a fixed width made of the icon, its padding and a sample masked
        // number, so numbers of different lengths line up. This needs a start drawable on the
        // number view, because index 0 is used directly.
        int cardIconWidth = numberView.getCompoundDrawables()[0].getIntrinsicWidth();
        int cardIconPadding = numberView.getCompoundDrawablePadding();
        float cardNumberWidth = numberView.getPaint().measureText("\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 0000");
        numberView.setWidth(cardIconWidth + cardIconPadding + (int) cardNumberWidth);
    }

    public void setData(PaymentCard paymentCard) {
        this.paymentCard = paymentCard;

        Context context = getContext();
        SemicolonJoiner description = SemicolonJoiner.create();

        // Label
        final String label = paymentCard.getLabel();
        TextViewHelper.setTextOrHide(labelView, label);
        if (!TextUtils.isEmpty(label)) {
            description.append(label);
        }

        // Formatted number
        TextViewHelper.setTextOrHide(numberView, paymentCard.getMaskedNumber());

        // Expiration date
        TextViewHelper.setTextOrHide(expirationDateView, paymentCard.getExpirationLabel());

        description.append(paymentCard.getAccessibilityDescription(context));

        // Update the icon
        final Drawable drawable = numberView.getCompoundDrawables()[0];
        if (drawable != null) {
            // The icon level follows the card type id.
            drawable.setLevel(paymentCard.type.id);
        }

        // Notices
        List<Notice> notices = new ArrayList<>();
        // The expired-card warning is added when isExpired() returns true.
        if (paymentCard.isExpired()) {
            notices.add(
                Notice.builder()
                    .setText(context.getString(R.string.ui_payment_means_warningPaymentCardExpired))
                    .setLevel(Notice.Level.WARNING)
                    .build()
            );
        }

        // A null result means there is no notice, and the warning view is hidden.
        Notice notice = Notice.merge(notices, "\n");
        if (notice == null) {
            warningView.setVisibility(GONE);
        } else {
            warningView.setNotice(notice);
            warningView.setVisibility(VISIBLE);

            // Read after setNotice, so the spoken warning matches the one shown.
            description.append(warningView.getContentDescription());
        }

        setContentDescription(description.toString());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state to each child, since disabling a layout does not change its children.
        super.setEnabled(enabled);
        expirationDateView.setEnabled(enabled);
        labelView.setEnabled(enabled);
        numberView.setEnabled(enabled);
        warningView.setEnabled(enabled);
    }
}
