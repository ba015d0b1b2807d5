/*
 * Pins the text the app's formatters produce for prices, durations, distances and search text.
 * @Config sets the en-US locale, so grouping and decimal marks follow US usage.
 */
package com.raldatra.android.text.format;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.raldatra.android.text.TextNormalizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class FormattersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatsPricesFromCentsWithTheSignInFront() {
        // Amounts are in cents: 1234 becomes €12.34, and -5 becomes -€0.05 with the minus before
        // the symbol.
        assertEquals("€12.34", CurrencyFormatter.formatCurrency(context, 1234, "EUR"));
        assertEquals("-€0.05", CurrencyFormatter.formatCurrency(context, -5, "EUR"));
    }

    @Test
    public void formatsDurationsInHoursAndMinutes() {
        // Hours are not wrapped at 24, so 1565 minutes give 26h05. formatDayTime instead splits
        // 1563 minutes into day #1 and 02:03.
        assertEquals("26h05", DurationFormatter.formatDuration(context, (26 * 60 + 5) * 60_000L));
        assertEquals("-45 min", DurationFormatter.formatDuration(context, -45 * 60_000L));
        assertEquals("#1|02:03", DurationFormatter.formatDayTime((26 * 60 + 3) * 60_000L));
    }

    @Test
    public void formatsDistancesInMetresUpToOneKilometre() {
        assertEquals("1,000 m", DistanceFormatter.formatDistance(context, 1000));
        // 1000 still shows in metres, with a thousands comma. 1234 switches to kilometres with
        // three decimals.
        assertEquals("1.234 km", DistanceFormatter.formatDistance(context, 1234));
    }

    @Test
    public void normalisesTextForSearch() {
        // The accent is dropped, the text is lower-cased and the hyphen becomes a space.
        assertEquals("elan 2", TextNormalizer.normalize("Élan-2"));
    }
}
