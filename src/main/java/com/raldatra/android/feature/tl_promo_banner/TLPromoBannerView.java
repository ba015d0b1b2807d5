/*
 * Screen operations the presenter drives: show a filled or link button by index, set the
 * background, and close.
 */
package com.raldatra.android.feature.tl_promo_banner;

import android.graphics.Bitmap;

public interface TLPromoBannerView {
    void showButton(int position, String text, int textColor, int backgroundColor);
    void showLinkButton(int position, String text);
    void dismiss();
    void setBackgroundImage(Bitmap bitmap);
}
