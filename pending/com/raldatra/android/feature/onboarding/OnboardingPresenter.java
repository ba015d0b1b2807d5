package com.raldatra.android.feature.onboarding;

import com.raldatra.android.util.Availability;
import com.raldatra.android.util.LocaleSource;
import com.raldatra.android.util.scheduler.SchedulerProvider;

import rx.Completable;

/**
 * Shows the content once it arrives, and starts the entrance sequence only after both the content
 * and the branding animation are done.
 */
class OnboardingPresenter implements OnboardingActions {

    private final rx.subjects.b<Void> dismissSignal = rx.subjects.b.e0();
    private final rx.subscriptions.b subscriptions = new rx.subscriptions.b();
    private final OnboardingView view;
    private final LocaleSource contentSource;
    private final LocalizedOnboardingContent contentLoader;
    private final Availability connectivity;
    private final SchedulerProvider scheduler;
    private final boolean animated;

    OnboardingPresenter(OnboardingView view, LocaleSource contentSource,
                        LocalizedOnboardingContent contentLoader, Availability connectivity,
                        SchedulerProvider scheduler, boolean animated) {
        this.view = view;
        this.contentSource = contentSource;
        this.contentLoader = contentLoader;
        this.connectivity = connectivity;
        this.scheduler = scheduler;
        this.animated = animated;
    }

    private void showContent(OnboardingContent content) {
        view.setTitle(content.title);
        view.setSubtitle(content.subtitle);
        view.showCarrierLogos(content.carriers);
    }

    @Override
    public void start() {
        if (connectivity.isEnabled()) {
            view.hideIllustration();
        }
        // When animated, the fetch takes at least 1000 ms, which leaves time for the branding
        // animation.
        long minFetchDuration = animated ? 1000 : 0;
        rx.observables.b<OnboardingContent> content = contentSource.fetchLocale(minFetchDuration)
                                                                   .n(contentLoader)
                                                                   .w(scheduler.io())
                                                                   .p(scheduler.mainThread())
                                                                   .A()
                                                                   .H();

        // Several subscribers share one published stream, so the locale is fetched only once.
        subscriptions.a(content.Q((rx.functions.b<OnboardingContent>) onboardingContent -> showContent(onboardingContent)));

        // Both the content stream and the dismiss signal must complete. Without animation the
        // dismiss signal never completes, so the entrance sequence doesn't play.
        subscriptions.a(Completable.j(content.Y(), dismissSignal.Y())
                                   .m(view::playEntranceSequence));

        // Connect the shared observable once all subscribers are attached.
        subscriptions.a(content.d0());
    }

    @Override
    public void destroy() {
        // Unsubscribes everything, including the connection to the shared stream.
        subscriptions.b();
    }

    @Override
    public void onSignInSelected() {
        view.openAuthenticatedHome();
    }

    @Override
    public void onBrandingAnimationEnd() {
        // Completes the dismiss signal, which is one of the two conditions for the entrance
        // sequence.
        dismissSignal.a();
    }

    @Override
    public void onSearchSelected() {
        view.openHome();
    }

    @Override
    public void onLayoutReady() {
        if (this.animated) {
            view.playBrandingAnimation();
        }
    }
}
