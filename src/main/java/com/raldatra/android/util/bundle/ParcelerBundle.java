/*
 * Stores arbitrary values in an Android Bundle by wrapping them with Parceler into Parcelable
 * objects, and unwraps them again on read.
 */
package com.raldatra.android.util.bundle;

import android.os.Bundle;
import android.os.Parcelable;

import com.raldatra.android.util.Logger;

import java.util.List;

import org.parceler.ParcelerRuntimeException;
import org.parceler.Parcels;

public class ParcelerBundle implements ValueBundle
{
    private static final String TAG = Logger.truncateTag("TLBundle");

    private final Bundle bundle;

    public ParcelerBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }

    @Override
    public void put(final String key, final Object value)
    {
        try
        {
            // Any List is wrapped under the List interface type instead of its runtime class, so
            // the same converter serves every List implementation.
            bundle.putParcelable(key, value instanceof List<?> ? Parcels.wrap(List.class, value) : Parcels.wrap(value));
        }
        catch (ParcelerRuntimeException e)
        {
            // A value Parceler cannot wrap is only logged, and the key keeps whatever it held
            // before.
            Logger.logErrorWithThrowable(TAG, "Error saving data to bundle", e);
        }
    }

    @Override
    public boolean contains(String key)
    {
        return bundle.containsKey(key);
    }

    @Override
    public Object get(String key)
    {
        try
        {
            Parcelable parcelable = bundle.getParcelable(key);
            Object thing = Parcels.unwrap(parcelable);
            return thing;
        }
        catch (ClassCastException e)
        {
            // An entry under the key that is not a Parcelable gives null instead of an exception.
            e.printStackTrace();
            return null;
        }
    }
}
