/*
 * Package-private, so only the onboarding package implements or calls it; every method is void and
 * takes no arguments, so no event carries data.
 */
package com.raldatra.android.feature.onboarding;

/**
 * What the onboarding screen tells its presenter: lifecycle, layout and animation events, and the
 * user's choice between signing in and searching.
 */
interface OnboardingActions {

    void start();

    void destroy();

    void onSignInSelected();

    void onBrandingAnimationEnd();

    void onSearchSelected();

    void onLayoutReady();
}
