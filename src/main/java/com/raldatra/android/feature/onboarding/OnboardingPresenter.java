/*
 * Coordinates the onboarding screen. start loads localized content through the locale source and
 * pushes it to the view, and the entrance sequence plays only after the content stream has
 * completed and the branding animation has ended. The animated flag sets the minimum fetch
 * duration and decides whether onLayoutReady plays the branding animation. destroy unsubscribes
 * everything that start set up.
 */
package com.raldatra.android.feature.onboarding;

import com.raldatra.android.util.Availability;
import com.raldatra.android.util.LocaleSource;
import com.raldatra.android.util.scheduler.SchedulerProvider;

import rx.Completable;

class OnboardingPresenter implements OnboardingActions {

    /**
     * Completed only by onBrandingAnimationEnd; its completion is the second condition for
     * playEntranceSequence.
     */
    private final rx.subjects.PublishSubject<Void> dismissSignal = rx.subjects.PublishSubject.create();
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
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
        // The illustration is hidden before any content arrives, based only on the Availability
        // passed in.
        if (connectivity.isEnabled()) {
            view.hideIllustration();
        }
        // Passes 1000 when animated and 0 otherwise as the minimum duration for the locale fetch.
        long minFetchDuration = animated ? 1000 : 0;
        // publish shares one fetch between the two subscribers below, and nothing runs until
        // connect is called. The content mapping runs on io and the view callbacks run on the main
        // thread.
        rx.observables.ConnectableObservable<OnboardingContent> content = contentSource.fetchLocale(minFetchDuration)
                                                                   .map(contentLoader)
                                                                   .subscribeOn(scheduler.io())
                                                                   .observeOn(scheduler.mainThread())
                                                                   .toObservable()
                                                                   .publish();

        // The cast selects the Action1 overload of subscribe, so each content item is shown as it
        // arrives.
        subscriptions.add(content.subscribe((rx.functions.Action1<OnboardingContent>) onboardingContent -> showContent(onboardingContent)));

        // merge completes only when both the content stream and the dismiss signal have completed,
        // and only then is the entrance sequence played.
        subscriptions.add(Completable.merge(content.toCompletable(), dismissSignal.toCompletable())
                                   .subscribe(view::playEntranceSequence));

        // Connect the shared observable once all subscribers are attached.
        subscriptions.add(content.connect());
    }

    @Override
    public void destroy() {
        // The shared fetch's connection is in the same composite, so this also stops a fetch that
        // is still running.
        subscriptions.unsubscribe();
    }

    @Override
    public void onSignInSelected() {
        view.openAuthenticatedHome();
    }

    @Override
    public void onBrandingAnimationEnd() {
        dismissSignal.onCompleted();
    }

    @Override
    public void onSearchSelected() {
        view.openHome();
    }

    @Override
    public void onLayoutReady() {
        if (this.animated) {
            // Runs only for a fresh start; otherwise the branding animation never ends, the
            // dismiss signal stays open and the entrance sequence is not played.
            view.playBrandingAnimation();
        }
    }
}
