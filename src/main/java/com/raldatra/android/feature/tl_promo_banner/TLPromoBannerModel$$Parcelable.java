/*
 * Parceler wrapper that writes a TLPromoBannerModel into an Android Parcel and reads it back. Both
 * directions track instances in an IdentityCollection, so a model already seen in the same pass is
 * written as just its key and read back as the same object. write and read must handle the fields
 * in exactly the same order and encoding.
 */
package com.raldatra.android.feature.tl_promo_banner;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class TLPromoBannerModel$$Parcelable implements Parcelable, ParcelWrapper<TLPromoBannerModel> {
    private TLPromoBannerModel model;

    /**
     * Android calls createFromParcel to rebuild the wrapper, starting a fresh IdentityCollection
     * for each top-level read.
     */
    public static final Parcelable.Creator<TLPromoBannerModel$$Parcelable> CREATOR = new Parcelable.Creator<TLPromoBannerModel$$Parcelable>() {
        public TLPromoBannerModel$$Parcelable createFromParcel(Parcel parcel) {
            return new TLPromoBannerModel$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public TLPromoBannerModel$$Parcelable[] newArray(int size) {
            return new TLPromoBannerModel$$Parcelable[size];
        }
    };

    public TLPromoBannerModel$$Parcelable(TLPromoBannerModel model) {
        this.model = model;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special contents are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Uses a fresh IdentityCollection per call, so keys are shared only within this one write.
        write(model, parcel, flags, new IdentityCollection());
    }

    public static void write(TLPromoBannerModel model, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 when this model has not yet been written in this pass.
        int identity = identityMap.getKey(model);
        if (identity != -1) {
            // Repeat occurrence: only the key is written, and read resolves it to the earlier
            // instance.
            parcel.writeInt(identity);
        } else {
            // The new key comes first, then 8 text and action strings, 8 colour ints, the file
            // name and 4 flags, 22 values in total.
            parcel.writeInt(identityMap.put(model));
            parcel.writeString(model.button0text);
            parcel.writeString(model.button1text);
            parcel.writeString(model.button2text);
            parcel.writeString(model.button3text);
            parcel.writeString(model.button0action);
            parcel.writeString(model.button1action);
            parcel.writeString(model.button2action);
            parcel.writeString(model.button3action);
            parcel.writeInt(model.button0textColor);
            parcel.writeInt(model.button1textColor);
            parcel.writeInt(model.button2textColor);
            parcel.writeInt(model.button3textColor);
            parcel.writeInt(model.button0BackgroundColor);
            parcel.writeInt(model.button1BackgroundColor);
            parcel.writeInt(model.button2BackgroundColor);
            parcel.writeInt(model.button3BackgroundColor);
            parcel.writeString(model.backgroundImageFileName);
            // Booleans are written as 1 or 0 ints, and read treats only 1 as true.
            parcel.writeInt(model.button0isLink ? 1 : 0);
            parcel.writeInt(model.button1isLink ? 1 : 0);
            parcel.writeInt(model.button2isLink ? 1 : 0);
            parcel.writeInt(model.button3isLink ? 1 : 0);
        }
    }

    public static TLPromoBannerModel read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A key already in the map is either finished, and returned as the shared instance, or
        // reserved, meaning its construction is still in progress.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (TLPromoBannerModel) identityMap.get(identity);
        }
        // Reserving a slot before reading the fields lets a nested reference to this same key be
        // detected as a loop.
        int reservation = identityMap.reserve();
        String button0text = parcel.readString();
        String button1text = parcel.readString();
        String button2text = parcel.readString();
        String button3text = parcel.readString();
        String button0action = parcel.readString();
        String button1action = parcel.readString();
        String button2action = parcel.readString();
        String button3action = parcel.readString();
        int button0textColor = parcel.readInt();
        int button1textColor = parcel.readInt();
        int button2textColor = parcel.readInt();
        int button3textColor = parcel.readInt();
        int button0BackgroundColor = parcel.readInt();
        int button1BackgroundColor = parcel.readInt();
        int button2BackgroundColor = parcel.readInt();
        int button3BackgroundColor = parcel.readInt();
        String backgroundImageFileName = parcel.readString();
        boolean button0isLink = parcel.readInt() == 1;
        boolean button1isLink = parcel.readInt() == 1;
        boolean button2isLink = parcel.readInt() == 1;
        boolean button3isLink = parcel.readInt() == 1;
        // Arguments follow the public constructor's parameter order, which matches the write order
        // above.
        TLPromoBannerModel model = new TLPromoBannerModel(button0text, button1text, button2text, button3text, button0action, button1action, button2action, button3action, button0textColor, button1textColor, button2textColor, button3textColor, button0BackgroundColor, button1BackgroundColor, button2BackgroundColor, button3BackgroundColor, backgroundImageFileName, button0isLink, button1isLink, button2isLink, button3isLink);
        // Registered under both the reserved slot and the key from the parcel, so either lookup
        // finds the finished model.
        identityMap.put(reservation, model);
        identityMap.put(identity, model);
        return model;
    }

    @Override
    public TLPromoBannerModel getParcel() {
        return model;
    }
}
