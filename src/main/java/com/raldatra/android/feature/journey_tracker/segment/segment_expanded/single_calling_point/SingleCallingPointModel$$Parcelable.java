/*
 * Lets a SingleCallingPointModel travel inside an Android Parcel through the Parceler library.
 * write emits an identity id and, the first time an instance is seen, its nine fields in a fixed
 * order. read consumes the id and either returns the instance already rebuilt under that id or
 * builds a new one from the same field order. CREATOR and writeToParcel each start a fresh
 * IdentityCollection, so shared instances are recognised only within one parcel operation.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleCallingPointModel$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel> {
    private com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel singleCallingPointModel$$0;
    /**
     * Android calls createFromParcel when unparcelling; it reads the model and wraps it so
     * getParcel can return it.
     */
    public static final Parcelable.Creator<SingleCallingPointModel$$Parcelable> CREATOR =
            new Parcelable.Creator<SingleCallingPointModel$$Parcelable>() {
                @Override public SingleCallingPointModel$$Parcelable createFromParcel(Parcel parcel) {
                    return new SingleCallingPointModel$$Parcelable(SingleCallingPointModel$$Parcelable.read(parcel,
                            new org.parceler.IdentityCollection()));
                }

                @Override public SingleCallingPointModel$$Parcelable[] newArray(int size) {
                    return new SingleCallingPointModel$$Parcelable[size];
                }
            };

    public SingleCallingPointModel$$Parcelable(com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel singleCallingPointModel$$2) {
        this.singleCallingPointModel$$0 = singleCallingPointModel$$2;
    }

    /**
     * Rebuilds a model from the parcel's current position, sharing instances through
     * identityMap$$1 so an id written twice yields the same object.
     */
    public static com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel read(Parcel parcel$$0,
            org.parceler.IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$0.readInt();
        // An id already present means the instance was written earlier in this parcel; the object
        // built then is returned, and no field data follows in the stream.
        if (identityMap$$1.containsKey(identity$$1)) {
            // A key that is still only reserved belongs to an instance whose construction has not
            // finished, so returning it would hand out a half-built object.
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel) identityMap$$1.get(identity$$1);
        }
        int reservation$$0 = identityMap$$1.reserve();
        com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel singleCallingPointModel$$1 =
                new com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel();
        // The new instance is registered under a reserved key before any field is read, then
        // stored again under the parcel's id once all fields are filled.
        identityMap$$1.put(reservation$$0, singleCallingPointModel$$1);
        // Fields are read in exactly the order write emits them; changing one side alone misaligns
        // every later field in the stream.
        singleCallingPointModel$$1.realTimeInfoColor = parcel$$0.readInt();
        String enumName = parcel$$0.readString();
        // The enum is restored from its constant name; a null string gives null, and a name
        // matching no TrainInfo constant makes Enum.valueOf throw IllegalArgumentException.
        singleCallingPointModel$$1.trainInfo = enumName == null ? null : (com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel.TrainInfo) Enum
                .valueOf(com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel.TrainInfo.class,
                        enumName);
        singleCallingPointModel$$1.routeDrawable = parcel$$0.readInt();
        singleCallingPointModel$$1.stationName = parcel$$0.readString();
        singleCallingPointModel$$1.timeAndStationColor = parcel$$0.readInt();
        singleCallingPointModel$$1.time = parcel$$0.readString();
        singleCallingPointModel$$1.timeDescription = parcel$$0.readString();
        // The boolean travels as an int, 1 for true and 0 for false, mirroring write.
        singleCallingPointModel$$1.isNextCallingPoint = parcel$$0.readInt() == 1;
        singleCallingPointModel$$1.platform = parcel$$0.readString();
        identityMap$$1.put(identity$$1, singleCallingPointModel$$1);
        return singleCallingPointModel$$1;
    }

    public static void write(com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel singleCallingPointModel$$3,
            Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
        // getKey returns -1 for an instance not yet written in this operation; a known instance is
        // written as its id alone.
        int identity$$0 = identityMap$$0.getKey(singleCallingPointModel$$3);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            // put assigns a new id, which is written first so read can register the instance
            // before its fields.
            parcel$$1.writeInt(identityMap$$0.put(singleCallingPointModel$$3));
            parcel$$1.writeInt(singleCallingPointModel$$3.realTimeInfoColor);
            com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel.TrainInfo enumName$$0 =
                    singleCallingPointModel$$3.trainInfo;
            parcel$$1.writeString(enumName$$0 == null ? null : enumName$$0.name());
            parcel$$1.writeInt(singleCallingPointModel$$3.routeDrawable);
            parcel$$1.writeString(singleCallingPointModel$$3.stationName);
            parcel$$1.writeInt(singleCallingPointModel$$3.timeAndStationColor);
            parcel$$1.writeString(singleCallingPointModel$$3.time);
            parcel$$1.writeString(singleCallingPointModel$$3.timeDescription);
            parcel$$1.writeInt(singleCallingPointModel$$3.isNextCallingPoint ? 1 : 0);
            parcel$$1.writeString(singleCallingPointModel$$3.platform);
        }
    }

    @Override public void writeToParcel(Parcel parcel$$2, int flags) {
        write(singleCallingPointModel$$0, parcel$$2, flags, new org.parceler.IdentityCollection());
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel getParcel() {
        return singleCallingPointModel$$0;
    }
}
