/*
 * Receives taps on the promo banner's buttons, identified by index 0 to 3.
 */
package com.raldatra.android.feature.tl_promo_banner;

public interface TLPromoBannerActions {
    void onButtonClick(int index);
}
