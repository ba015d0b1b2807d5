package com.raldatra.android.feature.onboarding;

import java.util.Collection;

/**
 * Defines the view that will show the onboarding content.
 */
public interface OnboardingView {

    /**
     * Show the title.
     */
    void setTitle(String title);

    /**
     * Show the subtitle.
     */
    void setSubtitle(String subtitle);

    /**
     * Show the carrier logos.
     */
    void showCarrierLogos(Collection<CarrierLogo> logos);

    /**
     * Hide the brand illustration.
     */
    void hideIllustration();

    /**
     * Animate entrance of logo illustration on the view.
     */
    void playBrandingAnimation();

    /**
     * Start the rest of the entrance animation sequence. Should be called after
     * {@link #playBrandingAnimation()} when the Presenter receives both content and animation done
     * events.
     */
    void playEntranceSequence();

    /**
     * Opens the home screen and ends onboarding.
     */
    void openHome();

    /**
     * Opens home with sign-in on top of it, and ends onboarding.
     */
    void openAuthenticatedHome();
}
