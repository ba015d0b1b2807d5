package com.raldatra.android.feature.onboarding;

import java.util.List;
import java.util.Locale;

import com.raldatra.android.http.model.Carrier;

import rx.functions.Func1;

/**
 * Provides an ordered list of carriers per locale.
 */
public class CarriersByLocale implements Func1<Locale, List<Carrier>> {

    @Override
    public List<Carrier> call(Locale locale) {
        // Matches with equals against the Locale constants. Any locale with a country part, such
        // as fr_FR, falls through to the default list.
        if (Locale.FRENCH.equals(locale)) {
            return Carrier.FR_LIST;
        }
        if (Locale.ITALIAN.equals(locale)) {
            return Carrier.IT_LIST;
        }
        if (Locale.GERMAN.equals(locale)) {
            return Carrier.DE_LIST;
        }
        // Spanish has no Locale constant, so it is compared with equals. That also rejects locales
        // that carry a country part.
        if (new Locale("es").equals(locale)) {
            return Carrier.ES_LIST;
        }
        return Carrier.DEFAULT_LIST;
    }
}
