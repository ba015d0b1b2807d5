package com.raldatra.android.feature.onboarding;

import java.util.Collections;
import java.util.List;

/**
 * Defines the content that will be displayed on the Onboarding screen.
 */
class OnboardingContent {
    final String title;
    final String subtitle;
    final List<CarrierLogo> carriers;

    OnboardingContent(String title, String subtitle, List<CarrierLogo> carriers) {
        this.title = title;
        this.subtitle = subtitle;
        // The list is wrapped, not copied.
        this.carriers = Collections.unmodifiableList(carriers);
    }
}
