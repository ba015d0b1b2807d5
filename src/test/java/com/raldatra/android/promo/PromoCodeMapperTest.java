/*
 * Feeds PromoCodeMapper a MetaAccountResponse and checks the PromoCode it builds. The mapper gets
 * stub formatters: one joins cents and currency, and the other returns a fixed word for any
 * instant. The asserted strings therefore show only the mapper's own templates around those
 * values, while the string resolver reads the real app resources.
 */
package com.raldatra.android.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raldatra.android.http.model.Coupon;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.string_resource.AndroidStringResolver;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Job 4: a promo code answered by the server is shown from its earliest coupon. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeMapperTest {

    /**
     * Each coupon expires one day, 86,400,000 ms, after it was created.
     */
    private static Coupon coupon(String reference, int cents, long created) {
        Coupon c = new Coupon();
        c.reference = reference;
        c.cents = cents;
        c.currency = "EUR";
        c.createdAt = Instant.of(created);
        c.expiresAt = Instant.of(created + 86_400_000L);
        return c;
    }

    private final PromoCodeMapper mapper = new PromoCodeMapper(
            (cents, currency) -> cents + " " + currency,
            instant -> "day",
            new AndroidStringResolver(RuntimeEnvironment.getApplication()));

    @Test
    public void mapsTheEarliestCoupon() {
        MetaAccountResponse response = new MetaAccountResponse();
        // The earliest coupon is listed second, so the choice goes by createdAt, not by list
        // order: EARLY at 1,000 ms beats LATE at 2,000 ms.
        response.coupons = Arrays.asList(coupon("LATE", 500, 2_000L), coupon("EARLY", 1000, 1_000L));

        PromoCode promo = mapper.call(response);

        assertEquals("1000 EUR off your next trip", promo.title);
        assertEquals("Promo code EARLY", promo.caption);
        assertEquals("Valid until day", promo.expiryDate);
    }

    @Test
    public void noCouponsGivesNoPromo() {
        // A missing coupon list, an empty one and a null response all give null rather than an
        // empty promo.
        MetaAccountResponse response = new MetaAccountResponse();
        assertNull(mapper.call(response));
        response.coupons = new ArrayList<>();
        assertNull(mapper.call(response));
        assertNull(mapper.call(null));
    }
}
