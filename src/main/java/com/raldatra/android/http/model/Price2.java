/*
 * A selectable option with a price in cents and its currency. The static helpers map an option
 * code, taken from value, to an identifier string and a drawable; the filters and codeExtractor
 * let streams select options and collect their codes.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.R;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Price2 extends SelectableOption {

    /**
     * Keeps only options whose isDefault is true.
     */
    public static final Predicate<Price2> activeFilter = new Predicate<Price2>() {
        @Override
        public boolean test(Price2 object) {
            return object.isDefault;
        }
    };

    /**
     * Keeps only options that are not disabled.
     */
    public static final Predicate<Price2> inactiveFilter = new Predicate<Price2>() {
        @Override
        public boolean test(Price2 object) {
            return !object.isDisabled;
        }
    };

    public static final Mapper<Price2, String> codeExtractor = new Mapper<Price2, String>() {
        @Override
        public String apply(Price2 object) {
            return object.value;
        }
    };

    // Price in cents
    @SerializedName("cents")
    public Integer cents;

    @SerializedName("currency")
    public String currency;

    public String getIdentifier() {
        return idForCode(value);
    }

    public int getDrawableRes() {
        return drawableForCode(value);
    }

    /**
     * Matching ignores case under Locale.ROOT, so "ZEN" gives "idzen"; null or any other code
     * gives null.
     */
    public static String idForCode(String code) {
        if (code == null) {
            return null;
        }

        switch (code.toLowerCase(Locale.ROOT)) {
            case "zap":
                return "idzap";
            case "zen":
                return "idzen";
            default:
                return null;
        }
    }

    /**
     * Uses the same codes as idForCode; null or unknown codes give 0, which Android never uses as
     * a resource id.
     */
    public static int drawableForCode(String code) {
        if (code == null) {
            return 0;
        }

        switch (code.toLowerCase(Locale.ROOT)) {
            case "zap":
                return R.drawable.ic_option_idtgv_zap;
            case "zen":
                return R.drawable.ic_option_idtgv_zen;
            default:
                return 0;
        }
    }
}
