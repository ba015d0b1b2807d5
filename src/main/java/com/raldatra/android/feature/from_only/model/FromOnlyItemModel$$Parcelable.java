/*
 * Serialises a FromOnlyItemModel into an Android Parcel and back in the same identity-keyed way as
 * the destination wrapper: each model is written as a key followed, on its first appearance only,
 * by its ten fields. The item and its destinations share one IdentityCollection, so a destination
 * referenced more than once within one parcel is written once and restored as a single shared
 * instance. read must consume values in exactly the order write produces them, because the parcel
 * carries no field names.
 */
package com.raldatra.android.feature.from_only.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FromOnlyItemModel$$Parcelable
    implements Parcelable, ParcelWrapper<FromOnlyItemModel>
{
    private FromOnlyItemModel model;

    public FromOnlyItemModel$$Parcelable(FromOnlyItemModel model) {
        this.model = model;
    }

    @Override
    public FromOnlyItemModel getParcel() {
        return model;
    }

    public static final Parcelable.Creator<FromOnlyItemModel$$Parcelable> CREATOR
        = new Parcelable.Creator<FromOnlyItemModel$$Parcelable>() {
            @Override
            public FromOnlyItemModel$$Parcelable createFromParcel(Parcel parcel) {
                // Each top-level read starts with an empty cache, matching the fresh cache that
                // writeToParcel uses.
                return new FromOnlyItemModel$$Parcelable(FromOnlyItemModel$$Parcelable.read(parcel, new IdentityCollection()));
            }

            @Override
            public FromOnlyItemModel$$Parcelable[] newArray(int size) {
                return new FromOnlyItemModel$$Parcelable[size];
            }
        };

    public static FromOnlyItemModel read(Parcel parcel, IdentityCollection identityCache) {
        int identity = parcel.readInt();
        if (identityCache.containsKey(identity)) {
            if (identityCache.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (FromOnlyItemModel) identityCache.get(identity);
        }
        FromOnlyItemModel model;
        {
            int id0 = identityCache.reserve();
            String string1 = parcel.readString();
            String string2 = parcel.readString();
            // ZonedInstant values travel through writeParcelable and readParcelable, so that type
            // must itself be Parcelable; a null time is written as a null entry and reads back as
            // null.
            ZonedInstant typedObject0 = parcel.readParcelable(FromOnlyItemModel$$Parcelable.class.getClassLoader());
            ZonedInstant typedObject1 = parcel.readParcelable(FromOnlyItemModel$$Parcelable.class.getClassLoader());
            String string3 = parcel.readString();
            String string4 = parcel.readString();
            String string5 = parcel.readString();
            List<FromOnlyDestinationModel> arrayList0;
            int int0 = parcel.readInt();
            // a negative count marks a null list
            if (int0 < 0) {
                arrayList0 = null;
            } else {
                // The count is the number of list slots, not of distinct objects: a destination
                // referenced twice still adds two entries, the second resolved from the cache.
                arrayList0 = new ArrayList<FromOnlyDestinationModel>(int0);
                for (int int1 = 0; int1 < int0; ++int1) {
                    FromOnlyDestinationModel typedObject2 = FromOnlyDestinationModel$$Parcelable.read(parcel, identityCache);
                    arrayList0.add(typedObject2);
                }
            }
            String string6 = parcel.readString();
            String string7 = parcel.readString();
            // Positional mapping: string3 to string5 become platform, disruptionDescription and
            // serviceOperator, and string6 and string7 become serviceIdentifier and serviceName,
            // matching the write order below.
            model = new FromOnlyItemModel(string1, string2,
                typedObject0, typedObject1, string3,
                string4, string5, arrayList0,
                string6, string7);
            identityCache.put(id0, model);
            identityCache.put(identity, model);
        }
        return model;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh cache per call means shared instances are only detected within one
        // writeToParcel, not across separate parcels.
        write(model, parcel, flags, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static void write(FromOnlyItemModel model, Parcel parcel, int flags, IdentityCollection identityCache) {
        int identity = identityCache.getKey(model);
        // A model already in the cache is written as its key alone, and the reader then returns
        // the instance it built earlier.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCache.put(model));
            parcel.writeString(model.stationId);
            parcel.writeString(model.flag);
            parcel.writeParcelable(model.scheduledTime, flags);
            parcel.writeParcelable(model.realTime, flags);
            parcel.writeString(model.platform);
            parcel.writeString(model.disruptionDescription);
            parcel.writeString(model.serviceOperator);
            // An empty list writes a count of 0 and no entries, and it reads back as an empty
            // list, distinct from the null case.
            if (model.destinations == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(model.destinations.size());
                Iterator<FromOnlyDestinationModel> it0 = model.destinations.iterator();
                while (it0.hasNext()) {
                    FromOnlyDestinationModel item = it0.next();
                    FromOnlyDestinationModel$$Parcelable.write(item, parcel, flags, identityCache);
                }
            }
            parcel.writeString(model.serviceIdentifier);
            parcel.writeString(model.serviceName);
        }
    }
}
