/*
 * Moves a CollapsedSegmentModel through an Android Parcel with the Parceler library's wrapper
 * contract. write emits an identity key and then all eighteen fields. read takes them back in the
 * identical order: strings through the string calls, ints and booleans through the int calls. An
 * IdentityCollection shared across one pass maps instances to int keys, so a model reached twice
 * is stored once and restored as one shared object.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_collapsed;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CollapsedSegmentModel$$Parcelable implements Parcelable, ParcelWrapper<CollapsedSegmentModel> {
    private CollapsedSegmentModel collapsedSegmentModel;
    /**
     * Entry point Android uses when reading; each call starts a fresh identity map, so keys from
     * one parcel never resolve objects from another.
     */
    public static final Creator<CollapsedSegmentModel$$Parcelable> CREATOR = new Creator<CollapsedSegmentModel$$Parcelable>() {
        @Override
        public CollapsedSegmentModel$$Parcelable createFromParcel(Parcel parcel) {
            return new CollapsedSegmentModel$$Parcelable(CollapsedSegmentModel$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public CollapsedSegmentModel$$Parcelable[] newArray(int size) {
            return new CollapsedSegmentModel$$Parcelable[size];
        }
    };

    public CollapsedSegmentModel$$Parcelable(CollapsedSegmentModel model) {
        collapsedSegmentModel = model;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(collapsedSegmentModel, parcel, flags, new IdentityCollection());
    }

    /**
     * A key of -1 from getKey means the model is new in this pass; a known model writes only its
     * key, which read resolves to the instance it already built.
     */
    public static void write(CollapsedSegmentModel model, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(model);
        if(identity!=-1) {
            // already written: only the reference identity is stored
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(model));
            // The order below is the wire format. Adding, removing or reordering a field here
            // without the same change in read shifts every later value into the wrong field.
            parcel.writeString(model.serviceNumber);
            parcel.writeString(model.arrivalStatus);
            // Booleans go out as 1 or 0, and read treats only 1 as true.
            parcel.writeInt(model.isCancelled?1:0);
            parcel.writeInt(model.serviceProviderIcon);
            parcel.writeString(model.departureStatus);
            parcel.writeInt(model.destinationStationDrawable);
            parcel.writeInt(model.showTrainIcon?1:0);
            parcel.writeString(model.destinationScheduledTime);
            parcel.writeString(model.segmentInfo);
            parcel.writeInt(model.originStationDrawable);
            parcel.writeString(model.originStation);
            parcel.writeInt(model.departureStatusColor);
            parcel.writeInt(model.stationsConnectionDrawable);
            parcel.writeInt(model.arrivalStatusColor);
            parcel.writeString(model.destinationPlatform);
            parcel.writeString(model.departureScheduledTime);
            parcel.writeString(model.destinationStation);
            parcel.writeString(model.departurePlatform);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CollapsedSegmentModel getParcel() {
        return collapsedSegmentModel;
    }

    /**
     * The key comes first. A known key returns the stored instance, so shared references stay
     * shared. A key still marked reserved means the model refers back to one not yet finished, and
     * reading stops with an exception.
     */
    public static CollapsedSegmentModel read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity)) {
            if(identityMap.isReserved(identity)) { throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory."); }
            return (CollapsedSegmentModel) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        CollapsedSegmentModel model = new CollapsedSegmentModel();
        // The placeholder held under the reserved slot is what lets the loop check above detect a
        // reference back to this model while it is being filled.
        identityMap.put(reservation, model);
        model.serviceNumber = parcel.readString();
        model.arrivalStatus = parcel.readString();
        model.isCancelled = parcel.readInt()==1;
        model.serviceProviderIcon = parcel.readInt();
        model.departureStatus = parcel.readString();
        model.destinationStationDrawable = parcel.readInt();
        model.showTrainIcon = parcel.readInt()==1;
        model.destinationScheduledTime = parcel.readString();
        model.segmentInfo = parcel.readString();
        model.originStationDrawable = parcel.readInt();
        model.originStation = parcel.readString();
        model.departureStatusColor = parcel.readInt();
        model.stationsConnectionDrawable = parcel.readInt();
        model.arrivalStatusColor = parcel.readInt();
        model.destinationPlatform = parcel.readString();
        model.departureScheduledTime = parcel.readString();
        model.destinationStation = parcel.readString();
        model.departurePlatform = parcel.readString();
        // Stored under the key from the parcel, so any later back-reference to it returns this
        // object.
        identityMap.put(identity, model);
        return model;
    }
}
