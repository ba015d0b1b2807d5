/*
 * Flattens an ExpandedSegmentModel into an Android Parcel and rebuilds it, field by field, in one
 * fixed order: duration, trainIdentifier, user calling points, carrier drawable, the expanded
 * flag, then earlier calling points. Each list is written as a count followed by its elements
 * through SingleCallingPointModel$$Parcelable, with -1 marking a null list. An IdentityCollection
 * is created fresh for each top-level write or read and passed down to nested calls, so an
 * instance already seen travels as just its integer key. The wrapper only holds the model so it
 * can move as a Parcelable and be unwrapped with getParcel.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded;

// NOTE: This is a generated Parcel file, please don't modify.
// Original target class: com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel

public class ExpandedSegmentModel$$Parcelable implements android.os.Parcelable, org.parceler.ParcelWrapper<com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel> {
    private com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel model;

    public ExpandedSegmentModel$$Parcelable(com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel model) {
        this.model = model;
    }

    @Override
    public com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel getParcel() {
        return model;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // Each top-level write starts with an empty identity table, so identity keys only mean
        // something within one parcel write.
        write(model, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel expandedSegmentModel, android.os.Parcel parcel, int parcelableFlags, org.parceler.IdentityCollection identityMap) {
        // A key other than -1 means this exact instance was already written earlier in the same
        // pass, so only its key is written and its fields are not repeated.
        int identity = identityMap.getKey(expandedSegmentModel);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put registers the instance and returns its new key; read does not yet know that key,
            // so it rebuilds the object from the fields that follow.
            parcel.writeInt(identityMap.put(expandedSegmentModel));
                    parcel.writeString(expandedSegmentModel.duration);
                    parcel.writeString(expandedSegmentModel.trainIdentifier);
            if (expandedSegmentModel.userCallingPoints == null) {
                // -1 stands for a null list, while an empty list writes 0, so read can tell the
                // two apart.
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(expandedSegmentModel.userCallingPoints.size());
                for (com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel singleCallingPointModel : expandedSegmentModel.userCallingPoints) {
                    // The same identityMap is handed to each nested write, so all objects in this
                    // parcel share one key table.
                    com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel$$Parcelable.write(singleCallingPointModel, parcel, parcelableFlags, identityMap);
                }
            }
                    parcel.writeInt(expandedSegmentModel.carrierResourceDrawable);
                    // The boolean travels as an int, 1 for true and 0 for false; read treats only
                    // 1 as true.
                    parcel.writeInt(expandedSegmentModel.earlierCallingPointsExpanded ? 1 : 0);
            if (expandedSegmentModel.earlierCallingPoints == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(expandedSegmentModel.earlierCallingPoints.size());
                for (com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel singleCallingPointModel : expandedSegmentModel.earlierCallingPoints) {
                    com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel$$Parcelable.write(singleCallingPointModel, parcel, parcelableFlags, identityMap);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final android.os.Parcelable.Creator<ExpandedSegmentModel$$Parcelable> CREATOR = new android.os.Parcelable.Creator<ExpandedSegmentModel$$Parcelable>() {
        @Override
        public ExpandedSegmentModel$$Parcelable createFromParcel(android.os.Parcel parcel) {
            // Reading also starts from an empty identity table, matching the fresh table used by
            // writeToParcel.
            return new ExpandedSegmentModel$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public ExpandedSegmentModel$$Parcelable[] newArray(int size) {
            return new ExpandedSegmentModel$$Parcelable[size];
        }
    };

    /**
     * Mirrors write and must consume values in exactly the order write produced them, or every
     * later field is read from the wrong position.
     */
    public static com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is known but only reserved means a cycle back to an object still under
            // construction, so reading stops with ParcelerRuntimeException.
            if (identityMap.isReserved(identity)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // A known key returns the instance already rebuilt earlier in this read instead of
            // making a copy.
            return (com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel) identityMap.get(identity);
        }
        // The new instance is registered before its fields are read, so nested reads that refer
        // back to it can find it.
        int key = identityMap.reserve();
        com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel expandedSegmentModel = new com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel();
        identityMap.put(key, expandedSegmentModel);

                expandedSegmentModel.duration = parcel.readString();
                expandedSegmentModel.trainIdentifier = parcel.readString();
        {
            int userPointCount = parcel.readInt();
            java.util.List<com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel> userPoints = null;
            // A negative count, as written for a null list, restores null, and 0 gives an empty
            // ArrayList; for example, a count of 3 reads three calling points in turn.
            if (userPointCount < 0) {
                userPoints = null;
            } else {
                userPoints = new java.util.ArrayList<com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel>(userPointCount);
                for (int i = 0; i < userPointCount; i++) {
                    userPoints.add(com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel$$Parcelable.read(parcel, identityMap));
                }
            }
            expandedSegmentModel.userCallingPoints = userPoints;
        }
                expandedSegmentModel.carrierResourceDrawable = parcel.readInt();
                expandedSegmentModel.earlierCallingPointsExpanded = parcel.readInt() == 1;
        {
            int earlierPointCount = parcel.readInt();
            java.util.List<com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel> earlierPoints = null;
            if (earlierPointCount < 0) {
                earlierPoints = null;
            } else {
                earlierPoints = new java.util.ArrayList<com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel>(earlierPointCount);
                for (int i = 0; i < earlierPointCount; i++) {
                    earlierPoints.add(com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel$$Parcelable.read(parcel, identityMap));
                }
            }
            expandedSegmentModel.earlierCallingPoints = earlierPoints;
        }
        // The instance is also stored under the identity read from the parcel, so later references
        // to that identity resolve to this same object.
        identityMap.put(identity, expandedSegmentModel);
        return expandedSegmentModel;
    }
}
