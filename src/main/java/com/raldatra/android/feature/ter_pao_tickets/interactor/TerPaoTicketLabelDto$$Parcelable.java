/*
 * Carries a TerPaoTicketLabelDto across a Parcel with the same identity scheme as the ticket
 * wrapper. write emits an identity int, three strings, two string lists and eight more strings,
 * and read consumes them in the same order. A list is encoded as its size followed by its
 * elements, or as -1 when it is null, so read can tell null from empty. Positions are all that
 * link the two sides, so any reordering must be applied to both write and read.
 */
package com.raldatra.android.feature.ter_pao_tickets.interactor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TerPaoTicketLabelDto$$Parcelable implements Parcelable, ParcelWrapper<TerPaoTicketLabelDto> {
    private TerPaoTicketLabelDto labelDto;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TerPaoTicketLabelDto$$Parcelable> CREATOR = new Parcelable.Creator<TerPaoTicketLabelDto$$Parcelable>() {
        @Override
        public TerPaoTicketLabelDto$$Parcelable createFromParcel(Parcel parcel) {
            return new TerPaoTicketLabelDto$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public TerPaoTicketLabelDto$$Parcelable[] newArray(int size) {
            return new TerPaoTicketLabelDto$$Parcelable[size];
        }
    };

    public TerPaoTicketLabelDto$$Parcelable(TerPaoTicketLabelDto labelDto) {
        this.labelDto = labelDto;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(labelDto, parcel, i, new IdentityCollection());
    }

    public static void write(TerPaoTicketLabelDto labelDto, Parcel parcel, int i, IdentityCollection identityMap) {
        // A key of -1 means this label has not yet been written in the current parcel.
        int identity = identityMap.getKey(labelDto);
        if (identity != -1) {
            // A label written earlier is referenced by its id alone.
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(labelDto));
            parcel.writeString(labelDto.journey);
            parcel.writeString(labelDto.direction);
            parcel.writeString(labelDto.travelClass);
            // -1 marks a null list. For example, ["A","B"] writes 2 followed by two strings, and
            // an empty list writes just 0.
            if (labelDto.passengerTypes == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(labelDto.passengerTypes.size());
                for (String passengerType : labelDto.passengerTypes) {
                    parcel.writeString(passengerType);
                }
            }
            if (labelDto.periodOfUse == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(labelDto.periodOfUse.size());
                for (String periodOfUse : labelDto.periodOfUse) {
                    parcel.writeString(periodOfUse);
                }
            }
            // The remaining strings go in this fixed order: customerName, customerBirthdate,
            // price, fareName, fare, distance, purchaseDate, vias.
            parcel.writeString(labelDto.customerName);
            parcel.writeString(labelDto.customerBirthdate);
            parcel.writeString(labelDto.price);
            parcel.writeString(labelDto.fareName);
            parcel.writeString(labelDto.fare);
            parcel.writeString(labelDto.distance);
            parcel.writeString(labelDto.purchaseDate);
            parcel.writeString(labelDto.vias);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TerPaoTicketLabelDto getParcel() {
        return labelDto;
    }

    public static TerPaoTicketLabelDto read(Parcel parcel, IdentityCollection identityMap) {
        int i = parcel.readInt();
        // A known id returns the cached label. If that id is still reserved, construction is in
        // progress and a loop is reported.
        if (identityMap.containsKey(i)) {
            if (identityMap.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (TerPaoTicketLabelDto) identityMap.get(i);
        } else {
            // A reservation is taken before the field reads and is filled with the finished label
            // afterwards.
            int reservation = identityMap.reserve();
            // These three strings are journey, direction and travelClass, in write order.
            String string = parcel.readString();
            String string2 = parcel.readString();
            String string3 = parcel.readString();
            ArrayList<String> arrayList;
            int readInt = parcel.readInt();
            // A negative count restores a null list. Otherwise exactly that many strings follow.
            if (readInt < 0) {
                arrayList = null;
            } else {
                arrayList = new ArrayList<>(readInt);
                for (int i2 = 0; i2 < readInt; i2++) {
                    arrayList.add(parcel.readString());
                }
            }
            ArrayList<String> arrayList2;
            // This is the second list, periodOfUse, encoded the same way as passengerTypes.
            int readInt2 = parcel.readInt();
            if (readInt2 < 0) {
                arrayList2 = null;
            } else {
                arrayList2 = new ArrayList<>(readInt2);
                for (int i3 = 0; i3 < readInt2; i3++) {
                    arrayList2.add(parcel.readString());
                }
            }
            // These eight strings map in order to customerName through vias.
            String string4 = parcel.readString();
            String string5 = parcel.readString();
            String string6 = parcel.readString();
            String string7 = parcel.readString();
            String string8 = parcel.readString();
            String string9 = parcel.readString();
            String string10 = parcel.readString();
            String string11 = parcel.readString();
            // Constructor arguments are positional, so their order must match the order in which
            // the values were read.
            TerPaoTicketLabelDto labelDto = new TerPaoTicketLabelDto(string, string2, string3, arrayList, arrayList2, string4, string5, string6, string7, string8, string9, string10, string11);
            // The label is stored under both the reservation and the parcel id, so later
            // back-references resolve to this instance.
            identityMap.put(reservation, labelDto);
            identityMap.put(i, labelDto);
            return labelDto;
        }
    }
}
