/*
 * Base Parcelable creator whose createFromParcel without a class loader forwards to the
 * class-loader variant with a null loader.
 */
package com.raldatra.android.os;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class DefaultLoaderCreator<T extends Object> implements Parcelable.ClassLoaderCreator<T> {

    @Override
    public T createFromParcel(Parcel source) {
        return createFromParcel(source, null);
    }
}
