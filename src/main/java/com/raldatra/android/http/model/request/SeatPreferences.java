package com.raldatra.android.http.model.request;

import androidx.collection.ArrayMap;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Encapsulates the seat preferences for one passenger and one direction.
 */
public class SeatPreferences {
    /**
     * The passenger's comfort class.
     */
    @SerializedName("comfort_class")
    public final String comfortClass;
    /**
     * Whether the user wants to sit in a train car or zone
     * dedicated to women only.
     */
    @SerializedName("women_only")
    public final Boolean womenOnly;
    /**
     * Whether the passenger would like to sit facing the front of the train.
     */
    @SerializedName("face_forward")
    public final Boolean faceForward;
    /**
     * Passenger's preferred car, may be null.
     */
    @SerializedName("car_number")
    public final String carNumber;
    /**
     * Passenger's preferred seat number, may be null.
     */
    @SerializedName("seat_number")
    public final String seatNumber;
    /**
     * Passenger's preferred seat type; "no_preference" when
     * no {@link SeatPreferences#seatNumber} is given.
     */
    @SerializedName("seat")
    public final String seat;

    @SerializedName("zone")
    public final String zone;

    @SerializedName("extras")
    public final Map<String, ExtraValue> extras;

    /**
     * cSegmentId is used only as an extras key and is not stored; cSeat is stored only when a seat
     * number is given.
     */
    public SeatPreferences(String cComfortClass,
                           Boolean cWomenOnly,
                           Boolean cFaceForward,
                           Map<String, ExtraValue> logicExtras,
                           String cSeat,
                           String cSegmentId,
                           String cCarNumber,
                           String cSeatNumber,
                           String cZone) {
        // A new map, so the stored extras never share a reference with the caller's map.
        extras = new ArrayMap<>();

        comfortClass = cComfortClass;
        womenOnly = cWomenOnly;
        faceForward = cFaceForward;
        carNumber = cCarNumber;
        seatNumber = cSeatNumber;
        zone = cZone;
        if (logicExtras != null) {
            extras.putAll(logicExtras);
        }
        // This entry goes into the stored extras.
        if ("at_positions".equals(cSeat)) {
            extras.put(cSegmentId == null ? "seat_selection" : cSegmentId, new ExtraValue(1));
        }
        // Without a seat number the seat type is forced to "no_preference", and any copied
        // "seat_selection" extra is dropped.
        if (cSeatNumber == null) {
            this.seat = "no_preference";
            extras.remove("seat_selection");
        } else {

            this.seat = cSeat;
        }
    }

}
