/*
 * Holds the data describing one search or order that the analytics code reads: grouped result
 * folders, raw folders, the `TripRepository` that resolves stations, and the flexibility, filter,
 * one-way and promo-code choices. Fields are public and mutable. The two constructors fill
 * different subsets and leave the other fields at their Java defaults.
 */
package com.raldatra.android.analytics;

import com.raldatra.android.http.model.FlexibilityLevel;
import com.raldatra.android.http.model.Folder;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.model.TripRepository;
import com.raldatra.android.util.CollectionUtils;
import com.raldatra.android.util.tracking.TrackingContext;

import java.util.Collections;
import java.util.List;

public class OrderTrackingData {

    public TrackingContext tracking;

    public List<GroupedFolder> items;

    public List<Folder> segments;

    public TripRepository order;

    public FlexibilityLevel flexibility;

    public boolean fastest;

    public boolean coaches;

    public boolean oneWay;

    public String promoCode;

    public boolean singleJourney;

    /**
     * Used without raw segments: `segments` stays null, `oneWay` false and `promoCode` null.
     * `Collections.unmodifiableList` throws on a null `items` and returns a read-only view, so
     * later changes to the caller's list still show.
     */
    public OrderTrackingData(
            TrackingContext tracking,
            List<GroupedFolder> items,
            TripRepository order,
            FlexibilityLevel flexibility,
            boolean fastest,
            boolean coaches,
            boolean singleJourney) {

        this.tracking = tracking;
        this.items = Collections.unmodifiableList(items);
        this.order = order;
        this.flexibility = flexibility;
        this.fastest = fastest;
        this.coaches = coaches;
        this.singleJourney = singleJourney;
    }

    /**
     * Null or empty `items` and `segments` become shared empty lists, so readers can iterate
     * without null checks. `singleJourney` is left false by this constructor.
     */
    public OrderTrackingData(
            TrackingContext tracking,
            List<GroupedFolder> items,
            List<Folder> segments,
            TripRepository order,
            FlexibilityLevel flexibility,
            boolean fastest,
            boolean coaches,
            boolean oneWay, String promoCode) {

        this.tracking = tracking;
        this.items = CollectionUtils.isEmpty(items) ? Collections.<GroupedFolder>emptyList()
                : Collections.unmodifiableList(items);
        this.segments = CollectionUtils.isEmpty(segments) ? Collections.<Folder>emptyList()
                : Collections.unmodifiableList(segments);
        this.order = order;
        this.flexibility = flexibility;
        this.fastest = fastest;
        this.coaches = coaches;
        this.oneWay = oneWay;
        this.promoCode = promoCode;
    }
}
