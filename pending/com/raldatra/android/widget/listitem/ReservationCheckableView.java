/*
 * Shows a reservation choice as a row with a check box, title, description and price.
 * onFinishInflate finds the children and puts one click listener on the whole row, so it must run
 * before bind. bind stores the reservation, fills the texts and sets the check state through
 * updateChecked, which marks the box when the reservation's value equals the group's selected
 * reservationValue. The reservation and callback fields are package-visible to the click listener.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.OptionValue;
import com.raldatra.android.http.model.Reservation;
import com.raldatra.android.http.model.request.OptionGroupParam;
import com.raldatra.android.util.LabelComparator;
import com.raldatra.android.widget.CheckableImageView;
import com.raldatra.android.widget.TextViews;

public class ReservationCheckableView extends RelativeLayout implements OptionValueView<Reservation> {

    /**
     * Set by bind; updateChecked and getOptionValue need it, so they must not run before the first
     * bind.
     */
    Reservation reservation;
    ValueCallback<Reservation> callback;

    private CheckableImageView checkBox;
    private TextView title;
    private TextView description;
    private TextView price;

    private final OnClickListener clickListener = new ReservationClickListener(this);

    public OptionValue getOptionValue() {
        return getReservation();
    }

    public ReservationCheckableView(Context context) {
        super(context);
    }

    public ReservationCheckableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReservationCheckableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        checkBox = (CheckableImageView) findViewById(R.id.check_box);
        // Turning off the box's own clicks lets a tap anywhere on the row go to the row's single
        // listener.
        checkBox.setClickable(false); // We handle the click ourselves.
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        price = (TextView) findViewById(R.id.price);

        setOnClickListener(clickListener);
    }

    public void setCallback(ValueCallback<Reservation> callback) {
        this.callback = callback;
    }

    public Reservation getReservation() {
        return reservation;
    }

    @Override
    public void bind(Reservation reservation, OptionGroupParam reservationGroup) {
        this.reservation = reservation;
        TextViews.setText(title, reservation.title);
        TextViews.setText(description, reservation.description);
        // The price is always formatted, unlike PassengerView where it is optional.
        TextViews.setText(price, LabelComparator.formatPrice(reservation.cents, reservation.currency));
        updateChecked(reservationGroup);
    }

    @Override
    public void updateChecked(OptionGroupParam reservationGroup) {
        // Calling equals on the reservation's value means that value must be non-null; a null
        // group value simply leaves the box unchecked.
        checkBox.setChecked(reservation.value.equals(reservationGroup.reservationValue));
    }

    @Override
    public View getView() {
        return this;
    }
}
