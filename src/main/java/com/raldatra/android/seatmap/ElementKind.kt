/*
 * Element kinds the seat map draws; wire types without a match become Unknown.
 */
package com.raldatra.android.seatmap

enum class ElementKind {
    Table,
    Toilet,
    AccessibleToilet,
    WorkingArea,
    WheelchairSpace,
    LuggageCompartment,
    Bike,
    Bar,
    Restaurant,
    Stairs,
    Upstairs,
    Downstairs,
    BabyChangingRoom,
    PramSpace,
    EmptySpace,
    Unknown
}
