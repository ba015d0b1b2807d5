/*
 * Renders one priced option of an inquiry as a list row: a title with the option's position, the
 * price, an outward leg, an optional inward leg and the traveller names. The row must come from
 * the list_item_inquiry_option layout through inflate, because onFinishInflate looks up the child
 * views that bind, bindLeg and setEnabled write to. bind stores the option, gets its folders and
 * reservations from the TripBundle and passes each leg to bindLeg. A click on the option container
 * is reported through the OptionClickListener with the stored option.
 */
package com.raldatra.android.widget.listitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Direction;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.model.TripBundle;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SemicolonJoiner;
import com.raldatra.android.text.StringUtils;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Stream;

import java.util.List;

public class InquiryOptionView extends LinearLayout {

    public interface OptionClickListener {
        void onOptionClick(InquiryOptionView optionView, PnrModel option);
    }

    private PnrModel option;

    private TextView titleView;
    private TextView priceView;
    private TextView outwardDateView;
    private TimedOrigDestView outwardOrigDest;
    private TextView inwardDateView;
    private TimedOrigDestView inwardOrigDest;
    private TextView travellersView;

    private OptionClickListener callback;

    /**
     * A click is reported only after bind has stored an option and a callback has been set;
     * otherwise it is dropped.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (option != null && callback != null) {
                callback.onOptionClick(InquiryOptionView.this, option);
            }
        }
    };

    public InquiryOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills one leg's date and times. When the option also has an inward leg, the date goes into
     * the departure-date or return-date string chosen by the folder's direction, so the two rows
     * can be told apart; a single leg shows the bare formatted date. Station extras are looked up
     * in the bundle by the folder's station ids. The folder's fields are read directly, so it must
     * not be null.
     */
    private void bindLeg(TripBundle bundle, Folder folder, boolean hasInward, TextView dateView, TimedOrigDestView orignDestView) {
        boolean isOutward = folder.direction == Direction.OUTWARD;

        CharSequence dateString = DateFormatter.formatWeekdayFullDateAt(getContext(), folder.departureDate);
        dateView.setText(hasInward ? PlaceholderText.fromResource(getContext(),
                        isOutward ? R.string.ui_inquiries_details_option_departureDate : R.string.ui_inquiries_details_option_returnDate)
                .put(isOutward ? "departureDate" : "returnDate", dateString).build() : dateString);

        orignDestView.bindTimesOnly(folder.departureDate, folder.arrivalDate,
                bundle.getExtraById(folder.departureStationId), bundle.getExtraById(folder.arrivalStationId));
    }

    public static InquiryOptionView inflate(Context context, ViewGroup parent) {
        return (InquiryOptionView) LayoutInflater.from(context).inflate(R.layout.list_item_inquiry_option, parent, false);
    }

    public void bind(TripBundle bundle, PnrModel option, int optionIndex, int optionCount) {
        this.option = option;

        final Context context = getContext();

        String title = context.getString(R.string.ui_inquiries_details_option_title);
        // The counter is added only when there are several options. It is joined by a non-breaking
        // space so it does not wrap away from the title: index 2 of 3 appends "2/3", and a single
        // option keeps the plain title.
        if (optionCount > 1) {
            title += "\u00a0" + optionIndex + "/" + optionCount;
        }
        titleView.setText(title);

        priceView.setText(CurrencyFormatter.formatCurrencySpanned(context, option.cents, option.currency));

        final List<Folder> trips = bundle.getTripsForPnr(option);

        // findFirst yields null when no folder matches. The outward folder goes to bindLeg
        // unchecked, so the bundle must hold an outward folder for this option; a missing inward
        // folder only hides the inward rows.
        Folder outwardTrip = Stream.of(trips).filter(Folder.OUTWARD).findFirst();
        Folder inwardTrip = Stream.of(trips).filter(Folder.INWARD).findFirst();

        final boolean hasInward = inwardTrip != null;
        final SemicolonJoiner contentDescriptionJoiner = SemicolonJoiner.create();

        bindLeg(bundle, outwardTrip, hasInward, outwardDateView, outwardOrigDest);
        contentDescriptionJoiner.append(outwardOrigDest.getAccessibilityText());
        // Both inward views are set on every bind, so a recycled row that showed a return leg does
        // not keep it for a one-way option.
        if (!hasInward) {
            inwardDateView.setVisibility(GONE);
            inwardOrigDest.setVisibility(GONE);
        } else {
            inwardDateView.setVisibility(VISIBLE);
            inwardOrigDest.setVisibility(VISIBLE);
            bindLeg(bundle, inwardTrip, true, inwardDateView, inwardOrigDest);
            contentDescriptionJoiner.append(inwardOrigDest.getAccessibilityText());
        }

        // Each reservation of the option contributes its traveller's full name, in the order the
        // bundle returns them.
        List<String> travellerNames = Stream.of(bundle.getReservationsForPnr(option)).map(new Mapper<Traveller, String>() {
            @Override
            public String apply(Traveller traveller) {
                return traveller.getFullName();
            }
        }).collect(Collectors.toList());

        travellersView.setText(StringUtils.joinList(getContext(), travellerNames));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = findViewById(R.id.option_title);
        priceView = findViewById(R.id.option_price);
        outwardDateView = findViewById(R.id.outward_departure_date);
        outwardOrigDest = findViewById(R.id.outward_od);
        inwardDateView = findViewById(R.id.inward_departure_date);
        inwardOrigDest = findViewById(R.id.inward_od);
        travellersView = findViewById(R.id.travellers);

        // The listener is placed on the option_container child rather than on this view, so only
        // touches on that container trigger the callback.
        View clickableView = findViewById(R.id.option_container);
        clickableView.setOnClickListener(clickListener);
    }

    public void setCallback(OptionClickListener callback) {
        this.callback = callback;
    }

    /**
     * Passes the enabled state to every bound child so they all draw as disabled together.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        priceView.setEnabled(enabled);
        outwardDateView.setEnabled(enabled);
        outwardOrigDest.setEnabled(enabled);
        inwardDateView.setEnabled(enabled);
        inwardOrigDest.setEnabled(enabled);
        travellersView.setEnabled(enabled);
    }
}
