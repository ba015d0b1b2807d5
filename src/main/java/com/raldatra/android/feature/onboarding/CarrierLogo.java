package com.raldatra.android.feature.onboarding;

/**
 * Defines a carrier logo that will be shown on the Onboarding screen.
 */
class CarrierLogo {
    /**
     * The insets are in pixels, already resolved from dimension resources, and the view applies
     * them as margins.
     */
    final int logoRes;
    final int insetLeft;
    final int insetTop;
    final int insetRight;
    final int insetBottom;

    CarrierLogo(int logoRes, int insetLeft, int insetTop, int insetRight,
                int insetBottom) {
        this.logoRes = logoRes;
        this.insetLeft = insetLeft;
        this.insetTop = insetTop;
        this.insetRight = insetRight;
        this.insetBottom = insetBottom;
    }
}
