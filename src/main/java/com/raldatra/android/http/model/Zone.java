/*
 * Option value describing a zone with a price in a currency, a default flag, and a drawable chosen
 * from its value.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.R;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Zone extends OptionValue {

    public String currency;
    public Integer cents;
    /**
     * The JSON key is the Java keyword default, so the annotation maps it onto isDefault.
     */
    @SerializedName("default")
    public boolean isDefault;

    public int getImageRes() {
        return getImageRes(value);
    }

    /**
     * Case-insensitive under Locale.ROOT, so "ZAP" gives the zap icon; null or any other value
     * returns 0.
     */
    public static int getImageRes(String value) {
        int res = 0;
        if (value != null) {
            switch (value.toLowerCase(Locale.ROOT)) {
                case "zap":
                    res = R.drawable.ic_option_idtgv_zap;
                    break;

                case "zen":
                    res = R.drawable.ic_option_idtgv_zen;
                    break;
            }
        }
        return res;
    }
}
