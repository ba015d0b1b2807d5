/*
 * Holds one set of seating and extra-option choices and turns it into display text for a given
 * segment. getDescription checks each stored value against the options the segment offers, adds a
 * title or a formatted resource string for each match, and joins the results with newlines. The
 * copy constructor goes through the main constructor, so a copy gets its own extras map but shares
 * the ExtraValue objects. The predicate picks out instances whose reservation value is set.
 */
package com.raldatra.android.http.model.request;

import android.content.Context;
import androidx.collection.ArrayMap;
import android.text.TextUtils;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Extra;
import com.raldatra.android.http.model.Seat;
import com.raldatra.android.http.model.Segment;
import com.raldatra.android.http.model.Zone;
import com.raldatra.android.text.TextFormatter;
import com.raldatra.android.provider.Placements;
import com.raldatra.android.util.stream.Predicate;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class OptionGroupParam {

    /**
     * Keeps only instances with a non-null reservation value, so an empty string still passes.
     */
    public static final Predicate<OptionGroupParam> HAS_SELECTED_RESERVATION_PREDICATE = new Predicate<OptionGroupParam>() {
        @Override
        public boolean test(OptionGroupParam optionGroupParam) {
            return optionGroupParam.reservationValue != null;
        }
    };

    @SerializedName("face_forward")
    public final Boolean isForwardFacing;

    @SerializedName("women_only")
    public final Boolean isWomenOnly;

    public final Integer carNumber;

    public final Integer seatNumber;

    @SerializedName("seat")
    public final String seatValue;

    @SerializedName("zone")
    public final String zoneValue;

    /**
     * Keyed by the value of an Extra the segment offers; may be null, which getDescription treats
     * as no extras chosen.
     */
    public final Map<String, ExtraValue> extras;

    @SerializedName("reservation")
    public final String reservationValue;

    public OptionGroupParam(Boolean isWomenOnly, Boolean isForwardFacing, Map<String, ExtraValue> extras,
            String seatValue, Integer carNumber, Integer seatNumber, String reservationValue, String zoneValue) {
        this.isWomenOnly = isWomenOnly;
        this.isForwardFacing = isForwardFacing;
        // Copies the entries into a fresh ArrayMap so later changes to the caller's map do not
        // reach this instance; a null map stays null rather than becoming empty.
        if (extras != null) {
            this.extras = new ArrayMap<String, ExtraValue>();
            this.extras.putAll(extras);
        } else {
            this.extras = null;
        }
        this.seatValue = seatValue;
        this.carNumber = carNumber;
        this.seatNumber = seatNumber;
        this.reservationValue = reservationValue;
        this.zoneValue = zoneValue;
    }

    public OptionGroupParam(OptionGroupParam copy) {
        this(copy.isWomenOnly, copy.isForwardFacing, copy.extras, copy.seatValue, copy.carNumber, copy.seatNumber,
                copy.reservationValue, copy.zoneValue);
    }

    public String getDescription(Context context, Segment segment) {
        final List<String> options = new ArrayList<String>();

        // zones
        if (zoneValue != null && segment.hasZoneOption()) {
            for (Zone zone : segment.options.zones) {
                if (zoneValue.equals(zone.value)) {
                    options.add(zone.title);
                    break;
                }
            }
        }

        // seats
        if (seatValue != null && segment.hasSeatOption()) {
            for (Seat seat : segment.options.seats) {
                if (seatValue.equals(seat.value)) {
                    // A close_to choice is described by position rather than by the seat's title:
                    // seatNumber is wrapped in a one-element list and passed with carNumber to
                    // Placements.describe, whose text fills the positionDesc argument.
                    if ("close_to".equals(seatValue)) {
                        final List<Integer> seatNumbers = Arrays.asList(seatNumber);
                        final String placeDescription = Placements.describe(context, carNumber, seatNumbers);
                        options.add(TextFormatter
                                .format(context, R.string.ui_android_search_results_seatingCloseTo)
                                .arg("positionDesc", placeDescription).format());
                    } else if (!"no_preference".equals(seatValue)) {
                        options.add(seat.title);
                    }
                }
            }

        }

        // orientation
        if (Boolean.TRUE.equals(isForwardFacing)) {
            options.add(context.getString(R.string.ui_android_search_results_seatingFaceForward));
        }

        // gender
        if (Boolean.TRUE.equals(isWomenOnly)) {
            options.add(context.getString(R.string.ui_android_search_results_seatingWomenOnly));
        }

        // extras
        if (extras != null && segment.hasExtraOption()) {
            // Walks the segment's extras rather than the map, so lines follow the segment's order
            // and map keys the segment does not offer are ignored.
            for (Extra extra : segment.options.extras) {
                final ExtraValue value = extras.get(extra.value);
                if (value != null) {
                    // A true selected flag wins over count; otherwise a positive count is
                    // appended, e.g. count 2 gives the title followed by (2), while a zero or null
                    // count adds nothing.
                    if (Boolean.TRUE.equals(value.selected)) {
                        options.add(extra.title);
                    } else if (value.count != null && value.count > 0) {
                        options.add(extra.title + " (" + value.count + ")");
                    }
                }
            }
        }

        // With nothing matched this is an empty string; two matches give their two texts separated
        // by one newline.
        return TextUtils.join("\n", options);
    }

}
