/*
 * A radio option row that holds one refundable part of a booking and shows that part's label as
 * its text. create inflates the row and binds the part in one step, and getRefundablePart later
 * returns the stored part.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.raldatra.android.R;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.widget.RadioOptionView;

public final class RefundablePartRadioOptionView extends RadioOptionView {

    private PnrModel.RefundablePart refundablePart;

    public RefundablePartRadioOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static RefundablePartRadioOptionView create(Context context, ViewGroup parent, PnrModel.RefundablePart refundablePart) {
        // The cast holds only if the inflated layout's root is this class; parent supplies layout
        // params, but with false the row is not added to it.
        RefundablePartRadioOptionView view = (RefundablePartRadioOptionView) LayoutInflater.from(context).inflate(R.layout.list_item_refundable_part_option, parent, false);
        view.setRefundablePart(refundablePart);
        return view;
    }

    public PnrModel.RefundablePart getRefundablePart() {
        return refundablePart;
    }

    /**
     * Replaces both the stored part and the visible label; a null part, or a null part.part, fails
     * when the label is read.
     */
    public void setRefundablePart(PnrModel.RefundablePart refundablePart) {
        this.refundablePart = refundablePart;
        setText(refundablePart.part.getLabel(getContext()));
    }

}
