/*
 * Decides whether a grouped trip qualifies: it must be judged complete by the injected
 * TripChecker, be paid through the Trenitalia payment system, have only Frecciarossa-branded
 * segments, and be non-refundable. The checks run in that order and stop at the first failing one.
 */
package com.raldatra.android.widget.listitem;

import com.raldatra.android.feature.common.util.TripChecker;
import com.raldatra.android.http.model.PaymentSystem;
import com.raldatra.android.http.model.TrainBrand;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.model.GroupedFolder;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;

import java.util.List;

/**
 * Checks whether a non-refundable Trenitalia {@link com.raldatra.android.model.GroupedFolder} on
 * Frecciarossa trains is eligible.
 */
public final class TrenitaliaEligibility {
    private final TripChecker tripChecker;

	public TrenitaliaEligibility(TripChecker tripChecker) {
		this.tripChecker = tripChecker;
	}

    /**
     * Despite the name, every segment must be Frecciarossa, not just one; a null list gives false,
     * and a segment with no brand fails the match.
     */
    private boolean hasFrecciarossaSegment(List<TrainSegment> segments) {
        return segments != null && Stream.of(segments).allMatch(new Predicate<TrainSegment>() {
		    @Override
		    public boolean test(TrainSegment trainSegment) {
			    TrainBrand trainBrand = trainSegment.brand;
			    return trainBrand != null && trainBrand.equals(TrainBrand.FRECCIAROSSA);
		    }
	    });
    }

    private boolean isTrenitalia(PaymentSystem paymentSystem) {
        return paymentSystem.equals(PaymentSystem.TRENITALIA);
    }

    private boolean isNotRefundable(boolean isRefundable) {
        return !isRefundable;
    }

    public boolean isEligible(GroupedFolder group, boolean isRefundable) {
        // This guard must come first because isTrenitalia calls equals on the system and would
        // throw on null.
        if (group.representativeTrip.system == null) {
		    return false;
	    }

         return tripChecker.isComplete(group) &&
                 isTrenitalia(group.representativeTrip.system) &&
                 hasFrecciarossaSegment(group.segments) &&
                 isNotRefundable(isRefundable);
    }
}
