/*
 * Converts an integer amount in minor units into another currency by multiplying it by a domain's
 * rate with BigDecimal, then rounding the product to an int.
 */
package com.raldatra.android.feature.multi_currency;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;

import java.math.BigDecimal;

public class CurrencyConverter {

    private BigDecimal toMajorUnits(BigDecimal cents) {
        return cents.divide(BigDecimal.valueOf(100L));
    }

    private BigDecimal applyRate(BigDecimal units, CurrencyDomain domain) {
        return units.multiply(BigDecimal.valueOf(domain.rate));
    }

    /**
     * Example with a rate of 3: 250 becomes 750 for a non-JPY domain, while for JPY it becomes
     * 2.50 × 3 = 7.50, which rounds to 8.
     */
    public int convertAmount(int minorUnits, CurrencyDomain domain) {
        // JPY has no minor unit, so the amount is scaled down by 100 before the rate is applied
        if (domain.isoCode.equals("JPY")) {
            BigDecimal units = toMajorUnits(BigDecimal.valueOf(minorUnits));
            // The product is narrowed to float before Math.round, so halves round upward, as in
            // 7.5 to 8.
            return Math.round(applyRate(units, domain).floatValue());
        } else {
            BigDecimal cents = BigDecimal.valueOf(minorUnits);
            return Math.round(applyRate(cents, domain).floatValue());
        }
    }

}
