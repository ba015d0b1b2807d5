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
        // Matches by reference against the Locale constants. Any locale with a country part, such
        // as fr_FR, falls through to the default list.
        if (locale == Locale.FRENCH) {
            return Carrier.FR_LIST;
        }
        if (locale == Locale.ITALIAN) {
            return Carrier.IT_LIST;
        }
        if (locale == Locale.GERMAN) {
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
