/*
 * Checks which carrier list CarriersByLocale returns for a locale.
 */
package com.raldatra.android.feature.onboarding;

import static org.junit.Assert.assertSame;

import com.raldatra.android.http.model.Carrier;

import org.junit.Test;

import java.util.Locale;

/** Job 5: onboarding lists the carriers of the user's language, the default list otherwise. */
public class CarriersByLocaleTest {

    @Test
    public void languageOnlyLocalesPickTheirListOthersTheDefault() {
        CarriersByLocale carriers = new CarriersByLocale();
        assertSame(Carrier.FR_LIST, carriers.call(Locale.FRENCH));
        // Only the language-only French locale gets FR_LIST. FRANCE also carries a country, so it
        // falls back to the default list, as English does.
        assertSame(Carrier.DEFAULT_LIST, carriers.call(Locale.FRANCE));
        assertSame(Carrier.DEFAULT_LIST, carriers.call(Locale.ENGLISH));
    }
}
