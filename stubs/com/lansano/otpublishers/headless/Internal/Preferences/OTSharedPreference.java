// Stand-in for the consent SDK's OTSharedPreference (not served): the SDK's preferences store of one user.
package com.lansano.otpublishers.headless.Internal.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class OTSharedPreference {
    private final SharedPreferences sharedPreferences;

    public OTSharedPreference(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
