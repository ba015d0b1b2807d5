/*
 * Rx mapping function from an account response to the PromoCode to display. It picks the coupon
 * with the earliest creation time and formats its amount, reference and expiry day into title,
 * caption and expiry strings through string resources with named arguments. A null response, or an
 * empty or absent coupon list, yields null.
 */
package com.raldatra.android.promo;

import com.raldatra.android.R;
import com.raldatra.android.http.model.Coupon;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.text.format.CurrencyFormatSource;
import com.raldatra.android.text.format.DateFormatSource;
import com.raldatra.android.util.string_resource.StringResolver;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

public class PromoCodeMapper implements Func1<AccountBaseResponse, PromoCode> {

    private final CurrencyFormatSource valueFormatter;
    private final DateFormatSource dateFormatter;
    private final StringResolver stringResources;

    public PromoCodeMapper(CurrencyFormatSource valueFormatter,
            DateFormatSource dateFormatter,
            StringResolver stringResources) {
        this.valueFormatter = valueFormatter;
        this.dateFormatter = dateFormatter;
        this.stringResources = stringResources;
    }

    private String createCaption(Coupon coupon) {
        // The resource template receives the coupon reference under the name promoName.
        final Map<String, Object> args = Collections.<String, Object>singletonMap(
                "promoName",
                coupon.reference);
        return stringResources.formatString(R.string.ui_promo_caption, args);
    }

    private String createExpiryDate(Coupon coupon) {
        final String date = dateFormatter.formatDay(coupon.expiresAt);
        final Map<String, Object> args = Collections.<String, Object>singletonMap(
                "date",
                date);
        return stringResources.formatString(R.string.ui_promo_expiryDate, args);
    }

    private String createTitle(Coupon coupon) {
        // The amount goes in as cents plus currency for the formatter to render.
        final String value = valueFormatter.formatCurrency(coupon.cents, coupon.currency);
        final Map<String, Object> args = Collections.<String, Object>singletonMap(
                "promoValue",
                value);
        return stringResources.formatString(R.string.ui_promo_title, args);
    }

    @Override
    public PromoCode call(AccountBaseResponse response) {
        if (response != null) {
            // Earliest by createdAt, not by expiry.
            final Coupon coupon = selectEarliest(response.coupons);
            if (coupon != null) {
                final String title = createTitle(coupon);
                final String caption = createCaption(coupon);
                final String expiryDate = createExpiryDate(coupon);
                return new PromoCode(title, caption, expiryDate);
            }
        }
        return null;
    }

    /**
     * Sorts a new list by createdAt ascending in a synchronous Rx pipeline on the calling thread
     * and returns its head, or null for an empty list; creation times 3, 1, 2 pick the coupon
     * created at 1. Every coupon needs a non-null createdAt, since compareTo is called on it.
     */
    Coupon selectEarliest(List<Coupon> coupons) {
        if (coupons != null) {
            return rx.Observable.from(coupons)
                    .toSortedList(new rx.functions.Func2<Coupon, Coupon, Integer>() {

                        @Override
                        public Integer call(Coupon c1, Coupon c2) {
                            return c1.createdAt.compareTo(c2.createdAt);
                        }
                    })
                    .flatMapIterable(list -> list)
                    .toBlocking()
                    .firstOrDefault(null);

        } else {
            return null;
        }
    }
}
