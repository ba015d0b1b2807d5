/*
 * Writes a JourneySegmentModel into an Android Parcel and rebuilds it, for the Parceler library.
 * An IdentityCollection gives each model object a key, so an object met twice in one write is
 * stored once and read back as the same instance. Fields are written and read in one fixed order,
 * so the write and read methods must change together.
 */
package com.raldatra.android.feature.journey_tracker.segment;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.feature.journey_tracker.segment.segment_change.SegmentChangeAtModel$$Parcelable;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.CollapsedSegmentModel$$Parcelable;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel$$Parcelable;
import com.raldatra.android.util.date.ZonedInstant;

/**
 * Parcelable wrapper for {@link JourneySegmentModel}.
 */
public class JourneySegmentModel$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<JourneySegmentModel> {
  /**
   * Model wrapped for writing, or the one rebuilt by CREATOR.
   */
  private JourneySegmentModel journeySegmentModel;

  public JourneySegmentModel$$Parcelable(JourneySegmentModel model) {
    journeySegmentModel = model;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write starts with a fresh identity map, so back-references only reach objects
    // within this parcel.
    JourneySegmentModel$$Parcelable.write(journeySegmentModel, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(JourneySegmentModel model, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    // An object already written in this pass gets only its key, and readers resolve it to the
    // instance they already built.
    int identity = identityMap.getKey(model);
    if (identity != -1) {
      parcel.writeInt(identity);
      return;
    }
    // The key is registered and written before the fields, so nested writers that meet this model
    // again emit just the key.
    parcel.writeInt(identityMap.put(model));

    // Booleans travel as ints, 1 for true and 0 for false. The order of the following writes is
    // the order read must follow exactly.
    parcel.writeInt(model.isExpanded ? 1 : 0);
    SegmentChangeAtModel$$Parcelable.write(model.changeAt, parcel, flags, identityMap);
    parcel.writeInt(model.showHeader ? 1 : 0);
    CollapsedSegmentModel$$Parcelable.write(model.collapsedLeg, parcel, flags, identityMap);
    // Times go through writeParcelable, so ZonedInstant must be Parcelable; a null time is written
    // as null.
    parcel.writeParcelable(model.departureRealTime, flags);
    parcel.writeInt(model.legIndex);
    parcel.writeParcelable(model.arrivalRealTime, flags);
    ExpandedSegmentModel$$Parcelable.write(model.expandedLeg, parcel, flags, identityMap);
    parcel.writeString(model.transportDestination);
    parcel.writeInt(model.isTrainLeg ? 1 : 0);
    parcel.writeInt(model.showHeaderArrow ? 1 : 0);
    parcel.writeParcelable(model.departureScheduledTime, flags);
    parcel.writeParcelable(model.arrivalScheduledTime, flags);
    parcel.writeString(model.cancellationNotice);
  }

  public static JourneySegmentModel read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known key is either still being built, which means a loop Parceler cannot finish, or
    // finished and returned as the same instance.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (JourneySegmentModel) identityMap.get(identity);
    }
    JourneySegmentModel model = new JourneySegmentModel();
    // The empty model is stored under a reserved key before its fields are read, so nested reads
    // run while it is registered.
    int reservation = identityMap.reserve();
    identityMap.put(reservation, model);
    // Only 1 reads as true; any other value reads as false.
    model.isExpanded = parcel.readInt() == 1;

    model.changeAt = SegmentChangeAtModel$$Parcelable.read(parcel, identityMap);
    model.showHeader = parcel.readInt() == 1;

    model.collapsedLeg = CollapsedSegmentModel$$Parcelable.read(parcel, identityMap);
    // The wrapper's class loader is used to find the ZonedInstant class when unparcelling.
    model.departureRealTime = (ZonedInstant) parcel.readParcelable(JourneySegmentModel$$Parcelable.class.getClassLoader());

    model.legIndex = (int) parcel.readInt();
    model.arrivalRealTime = (ZonedInstant) parcel.readParcelable(JourneySegmentModel$$Parcelable.class.getClassLoader());

    model.expandedLeg = ExpandedSegmentModel$$Parcelable.read(parcel, identityMap);
    model.transportDestination = parcel.readString();

    model.isTrainLeg = parcel.readInt() == 1;
    model.showHeaderArrow = parcel.readInt() == 1;

    model.departureScheduledTime = (ZonedInstant) parcel.readParcelable(JourneySegmentModel$$Parcelable.class.getClassLoader());

    model.arrivalScheduledTime = (ZonedInstant) parcel.readParcelable(JourneySegmentModel$$Parcelable.class.getClassLoader());

    model.cancellationNotice = parcel.readString();
    // Registers the model under the key read from the parcel, which later back-references in the
    // same read use.
    identityMap.put(identity, model);
    return model;
  }

  /**
   * Android calls this to rebuild the wrapper; each top-level read uses a new identity map,
   * matching writeToParcel.
   */
  public static final Creator<JourneySegmentModel$$Parcelable> CREATOR = new Creator<JourneySegmentModel$$Parcelable>() {
    @Override
    public JourneySegmentModel$$Parcelable createFromParcel(Parcel parcel) {
      return new JourneySegmentModel$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
    }

    @Override
    public JourneySegmentModel$$Parcelable[] newArray(int size) {
      return new JourneySegmentModel$$Parcelable[size];
    }
  };

  @Override
  public JourneySegmentModel getParcel() {
    return journeySegmentModel;
  }
}
