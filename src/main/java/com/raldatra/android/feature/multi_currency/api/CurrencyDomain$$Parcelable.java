/*
 * Wraps a CurrencyDomain so Android can carry it in a Parcel, writing and reading its ISO code and
 * rate through a Parceler IdentityCollection that gives each instance an integer key.
 * writeToParcel and the CREATOR each start a fresh collection and then call the static write or
 * read. Other generated code can call those two with a shared collection to keep object identity
 * across several objects. An instance already seen is written as its key alone and read back as
 * the same object.
 */
package com.raldatra.android.feature.multi_currency.api;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrencyDomain$$Parcelable implements android.os.Parcelable, org.parceler.ParcelWrapper<CurrencyDomain> {
    public static final Parcelable.Creator<CurrencyDomain$$Parcelable> CREATOR = new Parcelable.Creator<CurrencyDomain$$Parcelable>() {
        @Override
        public CurrencyDomain$$Parcelable createFromParcel(final android.os.Parcel parcel) {
            return new CurrencyDomain$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public CurrencyDomain$$Parcelable[] newArray(final int size) {
            return new CurrencyDomain$$Parcelable[size];
        }
    };

    private CurrencyDomain currencyDomain$Parcel;

    public CurrencyDomain$$Parcelable(CurrencyDomain currencyDomain$Parcel) {
        this.currencyDomain$Parcel = currencyDomain$Parcel;
    }

    @Override
    public void writeToParcel(final android.os.Parcel parcel, final int flags) {
        write(currencyDomain$Parcel, parcel, flags, new org.parceler.IdentityCollection());
    }

    /**
     * The key comes first so that read can tell a repeat from a new instance. For a new instance
     * the string must come before the float, because read takes them in that order. Writing the
     * same instance twice with one collection produces the key, code and rate the first time, then
     * only the key.
     */
    public static void write(CurrencyDomain currencyDomain$Parcel, android.os.Parcel parcel, int flags, org.parceler.IdentityCollection identity) {
        int identityKey = identity.getKey(currencyDomain$Parcel);
        if (identityKey != -1) {
            parcel.writeInt(identityKey);
        } else {
            int newIdentityKey = identity.put(currencyDomain$Parcel);
            parcel.writeInt(newIdentityKey);
            parcel.writeString(currencyDomain$Parcel.isoCode);
            parcel.writeFloat(currencyDomain$Parcel.rate);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public CurrencyDomain getParcel() {
        return currencyDomain$Parcel;
    }

    public static CurrencyDomain read(android.os.Parcel parcel, org.parceler.IdentityCollection identity) {
        int id = parcel.readInt();
        // A known key that is still only reserved means an object is being built and refers back
        // to itself, and that cannot be resolved.
        if (identity.containsKey(id)) {
            if (identity.isReserved(id)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CurrencyDomain) identity.get(id);
        }
        // Reserving before reading the fields marks the object as under construction. Once it is
        // built, it is stored under both the reserved key and the key from the parcel, so later
        // references to either key return this instance.
        int reservedKey = identity.reserve();
        String isocode$CurrencyDomain = parcel.readString();
        float rate$CurrencyDomain = parcel.readFloat();
        CurrencyDomain currencyDomain = new CurrencyDomain(isocode$CurrencyDomain, rate$CurrencyDomain);
        identity.put(reservedKey, currencyDomain);
        identity.put(id, currencyDomain);
        return currencyDomain;
    }

}
