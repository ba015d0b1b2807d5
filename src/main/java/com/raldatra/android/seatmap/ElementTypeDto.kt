/*
 * Wire values for seat-map elements, read by Gson through each constant's SerializedName string;
 * SeatMapViewModel narrows them to ElementKind for drawing.
 */
package com.raldatra.android.seatmap

import com.google.gson.annotations.SerializedName

enum class ElementTypeDto {
    @SerializedName("table") Table,
    /**
     * Both double-table constants are drawn as a single Table kind.
     */
    @SerializedName("double_table_horizontal") DoubleTableHorizontal,
    @SerializedName("double_table_vertical") DoubleTableVertical,
    @SerializedName("toilet") Toilet,
    @SerializedName("accessible_toilet") AccessibleToilet,
    @SerializedName("wheelchair_space") WheelchairSpace,
    @SerializedName("luggage_compartment") LuggageCompartment,
    /**
     * Compartment and the other types not listed in toElementKind, such as corridor, wall or exit,
     * are drawn as Unknown.
     */
    @SerializedName("compartment") Compartment,
    @SerializedName("empty_area") EmptyArea,
    @SerializedName("corridor") Corridor,
    @SerializedName("tech_room") TechRoom,
    @SerializedName("working_area") WorkingArea,
    @SerializedName("bike") Bike,
    @SerializedName("wardrobe") Wardrobe,
    @SerializedName("bar") Bar,
    @SerializedName("restaurant") Restaurant,
    @SerializedName("stairs") Stairs,
    @SerializedName("stairs_up") Upstairs,
    @SerializedName("stairs_down") Downstairs,
    @SerializedName("exit") Exit,
    @SerializedName("children_play_area") ChildrenPlayArea,
    @SerializedName("family_area") FamilyArea,
    @SerializedName("infant_compartment") InfantCompartment,
    @SerializedName("baby_changing_room") BabyChangingRoom,
    @SerializedName("phone_area") PhoneArea,
    @SerializedName("phone_forbidden_area") PhoneForbiddenArea,
    @SerializedName("wall") Wall,
    @SerializedName("silent_area") SilentArea,
    /**
     * The wire string is pram_area, while the constant and its ElementKind are both PramSpace.
     */
    @SerializedName("pram_area") PramSpace,
    @SerializedName("conference_compartment") ConferenceCompartment,
    @SerializedName("luggage_locker") LuggageLocker,
    @SerializedName("priority_seat") PrioritySeat,
    /**
     * An explicit unknown from the server also ends up as ElementKind.Unknown.
     */
    @SerializedName("unknown") Unknown
}
