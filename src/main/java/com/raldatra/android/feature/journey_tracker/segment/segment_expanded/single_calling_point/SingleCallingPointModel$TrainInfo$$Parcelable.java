/*
 * Moves a single TrainInfo value through an Android Parcel with Parceler, as an identity id plus,
 * the first time the value is seen, the constant's name. read returns the value already recorded
 * under that id, otherwise decodes the name; write records the value in the identity map before
 * emitting its name.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleCallingPointModel$TrainInfo$$Parcelable
        implements Parcelable, org.parceler.ParcelWrapper<SingleCallingPointModel.TrainInfo> {
    private SingleCallingPointModel.TrainInfo trainInfo$$0;
    public static final Parcelable.Creator<SingleCallingPointModel$TrainInfo$$Parcelable> CREATOR
            = new Parcelable.Creator<SingleCallingPointModel$TrainInfo$$Parcelable>() {
        @Override
        public SingleCallingPointModel$TrainInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new SingleCallingPointModel$TrainInfo$$Parcelable(SingleCallingPointModel$TrainInfo$$Parcelable.read(parcel,
                    new org.parceler.IdentityCollection()));
        }

        @Override
        public SingleCallingPointModel$TrainInfo$$Parcelable[] newArray(int size) {
            return new SingleCallingPointModel$TrainInfo$$Parcelable[size];
        }
    };

    public SingleCallingPointModel$TrainInfo$$Parcelable(SingleCallingPointModel.TrainInfo trainInfo$$2) {
        this.trainInfo$$0 = trainInfo$$2;
    }

    public static SingleCallingPointModel.TrainInfo read(Parcel parcel$$0, org.parceler.IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$0.readInt();
        // A repeated id carries no name after it, so the value recorded for that id is returned.
        if (identityMap$$1.containsKey(identity$$1)) {
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SingleCallingPointModel.TrainInfo) identityMap$$1.get(identity$$1);
        }
        // No key is reserved before decoding here, because an enum has no fields to read and is
        // finished in one step.
        String enumName = parcel$$0.readString();
        SingleCallingPointModel.TrainInfo trainInfo$$1;
        if (enumName == null) {
            trainInfo$$1 = null;
        } else {
            // Throws IllegalArgumentException if the name matches no TrainInfo constant; null
            // decodes to null.
            trainInfo$$1 = Enum.valueOf(SingleCallingPointModel.TrainInfo.class, enumName);
        }
        identityMap$$1.put(identity$$1, trainInfo$$1);
        return trainInfo$$1;
    }

    public static void write(SingleCallingPointModel.TrainInfo trainInfo$$3, Parcel parcel$$1, int flags$$0,
            org.parceler.IdentityCollection identityMap$$0) {
        // -1 means this value has not been written during this operation.
        int identity$$0 = identityMap$$0.getKey(trainInfo$$3);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(trainInfo$$3));
            // Constants travel by name, so reordering TrainInfo constants keeps the encoding
            // readable while renaming one does not.
            parcel$$1.writeString(trainInfo$$3 == null ? null : trainInfo$$3.name());
        }
    }

    @Override public void writeToParcel(Parcel parcel$$2, int flags) {
        // A fresh IdentityCollection per call means identity sharing spans only this one write.
        write(trainInfo$$0, parcel$$2, flags, new org.parceler.IdentityCollection());
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public SingleCallingPointModel.TrainInfo getParcel() {
        return trainInfo$$0;
    }
}
