/*
 * Carries a SegmentChangeAtModel through an Android Parcel using the Parceler library's wrapper
 * contract. A Parcel has no field names, so write and read must handle the same four fields in the
 * same order. An IdentityCollection shared across one pass maps each instance to an int key, so a
 * model met twice is written once and read back as one object.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_change;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SegmentChangeAtModel$$Parcelable implements Parcelable, ParcelWrapper<SegmentChangeAtModel> {
    private SegmentChangeAtModel segmentChangeAtModel;
    public static final Creator<SegmentChangeAtModel$$Parcelable> CREATOR = new Creator<SegmentChangeAtModel$$Parcelable>() {
        @Override
        public SegmentChangeAtModel$$Parcelable createFromParcel(Parcel parcel) {
            return new SegmentChangeAtModel$$Parcelable(SegmentChangeAtModel$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public SegmentChangeAtModel$$Parcelable[] newArray(int size) {
            return new SegmentChangeAtModel$$Parcelable[size];
        }
    };

    public SegmentChangeAtModel$$Parcelable(SegmentChangeAtModel model) {
        segmentChangeAtModel = model;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(segmentChangeAtModel, parcel, flags, new IdentityCollection());
    }

    /**
     * getKey gives -1 for an instance not yet seen in this pass; a new instance gets a fresh key
     * followed by its fields, while a seen one writes only its old key.
     */
    public static void write(SegmentChangeAtModel model, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(model);
        if(identity!=-1) {
            // already written: only the reference identity is stored
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(model));
            parcel.writeString(model.duration);
            parcel.writeString(model.changeAtLabel);
            // Booleans travel as ints; read treats only 1 as true.
            parcel.writeInt(model.isCancelled?1:0);
            parcel.writeInt(model.changeAtLabelColor);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public SegmentChangeAtModel getParcel() {
        return segmentChangeAtModel;
    }

    /**
     * A key already in the map returns the stored instance. If that key is only reserved, the
     * instance is still being filled, which means a reference loop, so reading throws.
     */
    public static SegmentChangeAtModel read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity)) {
            if(identityMap.isReserved(identity)) { throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."); }
            return (SegmentChangeAtModel) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        SegmentChangeAtModel model = new SegmentChangeAtModel();
        identityMap.put(reservation, model);
        model.duration = parcel.readString();
        model.changeAtLabel = parcel.readString();
        model.isCancelled = parcel.readInt()==1;
        model.changeAtLabelColor = parcel.readInt();
        // Registered under the key read from the parcel so that later back-references resolve to
        // this instance.
        identityMap.put(identity, model);
        return model;
    }
}
