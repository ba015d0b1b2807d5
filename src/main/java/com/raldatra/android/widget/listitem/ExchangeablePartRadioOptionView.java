/*
 * A radio option row for one exchangeable part of a PnrModel. inflate creates it from its layout
 * and attaches the part, whose label becomes the option text.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.raldatra.android.R;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.widget.RadioOptionView;

public final class ExchangeablePartRadioOptionView extends RadioOptionView {
    /**
     * Returned by getExchangeablePart. It is set only through setExchangeablePart, which also
     * updates the label.
     */
    private PnrModel.ExchangeablePart exchangeablePart;

    public ExchangeablePartRadioOptionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public static ExchangeablePartRadioOptionView inflate(final Context context, final ViewGroup parent,
                                                          final PnrModel.ExchangeablePart exchangeablePart) {
        ExchangeablePartRadioOptionView result = (ExchangeablePartRadioOptionView) LayoutInflater.from(context)
            .inflate(R.layout.list_item_exchangeable_part_option, parent, false);
        result.setExchangeablePart(exchangeablePart);
        return result;
    }

    public PnrModel.ExchangeablePart getExchangeablePart() {
        return exchangeablePart;
    }

    public void setExchangeablePart(final PnrModel.ExchangeablePart exchangeablePart) {
        this.exchangeablePart = exchangeablePart;
        // Requires a non-null part with a non-null part field. The label is resolved with this
        // view's context.
        setText(exchangeablePart.part.getLabel(getContext()));
    }
}
