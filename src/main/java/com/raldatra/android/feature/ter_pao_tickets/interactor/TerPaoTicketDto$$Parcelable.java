/*
 * Carries a TerPaoTicketDto across a Parcel using Parceler's identity scheme. write emits an
 * identity int, then barcode, picture and the nested label; read consumes them in exactly that
 * order. The shared IdentityCollection makes an object that was already written appear again only
 * as its int, and read returns the cached instance for it. Any change to the field order on one
 * side must be mirrored on the other.
 */
package com.raldatra.android.feature.ter_pao_tickets.interactor;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TerPaoTicketDto$$Parcelable implements Parcelable, ParcelWrapper<TerPaoTicketDto> {
    private TerPaoTicketDto ticketDto;

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TerPaoTicketDto$$Parcelable> CREATOR = new Parcelable.Creator<TerPaoTicketDto$$Parcelable>() {
        @Override
        public TerPaoTicketDto$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read starts a fresh identity map, matching writeToParcel, which also
            // starts a fresh map.
            return new TerPaoTicketDto$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public TerPaoTicketDto$$Parcelable[] newArray(int size) {
            return new TerPaoTicketDto$$Parcelable[size];
        }
    };

    public TerPaoTicketDto$$Parcelable(TerPaoTicketDto ticketDto) {
        this.ticketDto = ticketDto;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(ticketDto, parcel, i, new IdentityCollection());
    }

    public static void write(TerPaoTicketDto ticketDto, Parcel parcel, int i, IdentityCollection identityMap) {
        // A key of -1 means this instance has not been written yet in the current parcel.
        int identity = identityMap.getKey(ticketDto);
        if (identity != -1) {
            // A repeated instance costs only its identity int, with no fields.
            parcel.writeInt(identity);
        } else {
            // put assigns the new identity, and it is written before the fields so that read can
            // tell a new object from a back-reference.
            parcel.writeInt(identityMap.put(ticketDto));
            parcel.writeString(ticketDto.barcode);
            parcel.writeString(ticketDto.picture);
            // The label shares the identity map, so a label instance already written in this
            // parcel is emitted as its id alone.
            TerPaoTicketLabelDto$$Parcelable.write(ticketDto.label, parcel, i, identityMap);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TerPaoTicketDto getParcel() {
        return ticketDto;
    }

    public static TerPaoTicketDto read(Parcel parcel, IdentityCollection identityMap) {
        int i = parcel.readInt();
        // An id that is already known resolves to the cached object, unless it is still reserved,
        // which means the object is mid-construction and a reference cycle has been reached.
        if (identityMap.containsKey(i)) {
            if (identityMap.isReserved(i)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (TerPaoTicketDto) identityMap.get(i);
        } else {
            // A reservation is taken before the fields are read, and is filled with the finished
            // ticket together with the id read from the parcel.
            int reservation = identityMap.reserve();
            // Strings are read as barcode then picture, the order write used.
            String string = parcel.readString();
            String string2 = parcel.readString();
            TerPaoTicketLabelDto ticketLabel = TerPaoTicketLabelDto$$Parcelable.read(parcel, identityMap);
            TerPaoTicketDto ticket = new TerPaoTicketDto(string, string2, ticketLabel);
            identityMap.put(reservation, ticket);
            identityMap.put(i, ticket);
            return ticket;
        }
    }
}
