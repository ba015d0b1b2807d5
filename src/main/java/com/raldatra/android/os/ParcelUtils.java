/*
 * Writes and reads nullable Boolean and Integer values in a Parcel; reads must mirror writes in
 * the same order.
 */
package com.raldatra.android.os;

import android.os.Parcel;

/**
 * Misc utils to help with parcels.
 */
public final class ParcelUtils {

    public static Boolean readBoolean(Parcel parcel) {
        byte value = parcel.readByte();
        // Byte 2 marks null, 1 true and 0 false; any other nonzero byte also reads as true.
        return value == 2 ? null : value != 0;
    }

    public static Integer readInteger(Parcel parcel) {
        byte value = parcel.readByte();
        // A 0 flag byte means null and no int follows; otherwise the int comes next.
        return value == 0 ? null : parcel.readInt();
    }

    public static void writeBoolean(Parcel parcel, Boolean value) {
        parcel.writeByte(value == null ? (byte) 2 : (byte) (value ? 1 : 0));
    }

    public static void writeInteger(Parcel parcel, Integer value) {
        if (value == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(value);
        }
    }
}
