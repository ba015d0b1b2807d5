/*
 * Writes a FromOnlyDestinationModel into an Android Parcel and rebuilds it from one, using a
 * Parceler IdentityCollection so that one instance written twice in the same parcel comes back as
 * one shared instance. write emits an identity key and, on first sight only, the stationId and
 * location strings. read takes the key and either returns the cached instance or reads the two
 * strings and builds a new model. CREATOR and writeToParcel each start a top-level parcel with a
 * fresh cache.
 */
package com.raldatra.android.feature.from_only.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FromOnlyDestinationModel$$Parcelable
    implements Parcelable, ParcelWrapper<FromOnlyDestinationModel>
{
    private FromOnlyDestinationModel model;

    public FromOnlyDestinationModel$$Parcelable(FromOnlyDestinationModel model) {
        this.model = model;
    }

    @Override
    public FromOnlyDestinationModel getParcel() {
        return model;
    }

    public static final Parcelable.Creator<FromOnlyDestinationModel$$Parcelable> CREATOR
        = new Parcelable.Creator<FromOnlyDestinationModel$$Parcelable>() {
            @Override
            public FromOnlyDestinationModel$$Parcelable createFromParcel(Parcel parcel) {
                return new FromOnlyDestinationModel$$Parcelable(FromOnlyDestinationModel$$Parcelable.read(parcel, new IdentityCollection()));
            }

            @Override
            public FromOnlyDestinationModel$$Parcelable[] newArray(int size) {
                return new FromOnlyDestinationModel$$Parcelable[size];
            }
        };

    public static FromOnlyDestinationModel read(Parcel parcel, IdentityCollection identityCache) {
        int identity = parcel.readInt();
        // A key already in the cache returns its stored instance, so shared references survive. A
        // key that is only reserved means that model is still being built, which the exception
        // reports as a loop.
        if (identityCache.containsKey(identity)) {
            if (identityCache.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (FromOnlyDestinationModel) identityCache.get(identity);
        }
        FromOnlyDestinationModel model;
        {
            int id0 = identityCache.reserve();
            // Read order must match write order: stationId is written first and goes to the
            // constructor's first parameter, location second.
            String string1 = parcel.readString();
            String string2 = parcel.readString();
            model = new FromOnlyDestinationModel(string1, string2);
            // Stored under both the reserved slot and the key read from the parcel, so a later
            // occurrence of that key returns this same object.
            identityCache.put(id0, model);
            identityCache.put(identity, model);
        }
        return model;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(model, parcel, flags, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static void write(FromOnlyDestinationModel model, Parcel parcel, int flags, IdentityCollection identityCache) {
        int identity = identityCache.getKey(model);
        // -1 means this instance has not been written into this parcel yet. Example: two list
        // slots holding the same destination are written as key k plus both strings, then as k
        // alone, and reading returns one object for both slots.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCache.put(model));
            parcel.writeString(model.stationId);
            parcel.writeString(model.location);
        }
    }
}
