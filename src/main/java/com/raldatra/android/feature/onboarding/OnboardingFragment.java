/*
 * Renders the onboarding screen and carries out what OnboardingPresenter asks for. onCreate builds
 * the presenter with a location-based locale source and the content loader. onViewCreated binds
 * the views, wires the two buttons and starts the presenter, and a one-shot layout listener
 * reports when the views have their sizes. When animating, playBrandingAnimation records where the
 * branding and button containers belong, moves them away and animates the branding in. The end of
 * that animation tells the presenter, which then calls playEntranceSequence to put everything back
 * in place. Each button logs an analytics event before handing navigation to the presenter.
 */
package com.raldatra.android.feature.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.AuthenticatorActivity;
import com.raldatra.android.HomeActivity;
import com.raldatra.android.R;
import com.raldatra.android.analytics.ga.EventAction;
import com.raldatra.android.analytics.ga.EventCategory;
import com.raldatra.android.analytics.ga.GoogleAnalyticsTracker;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.util.GoogleLocationProvider;
import com.raldatra.android.util.LocaleResolver;
import com.raldatra.android.util.LocaleSource;
import com.raldatra.android.util.OrientationHelper;
import com.raldatra.android.util.UserLocationLocaleProvider;
import com.raldatra.android.util.scheduler.DefaultSchedulerProvider;
import com.raldatra.android.util.string_resource.AndroidStringResolver;
import com.raldatra.android.util.string_resource.StringResolver;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.view.ViewUtils;

import java.util.Collection;

public class OnboardingFragment extends BaseFragment2 implements OnboardingView {

    private static final DecelerateInterpolator DECELERATE = new DecelerateInterpolator();
    private View illustration;
    private TextView title;
    private TextView subtitle;
    private View carriersContainer;
    private ViewGroup carrierLogosContainer;
    private View buttonsContainer;
    private View contentContainer;
    private View brandingContainer;
    /**
     * Laid-out Y of the branding container, captured in playBrandingAnimation before it is moved;
     * it is the target of the entrance sequence's move-up.
     */
    private float brandingY;
    /**
     * Laid-out Y of the buttons container, saved before it is parked off screen; the slide
     * animation returns the buttons here.
     */
    private float buttonsY;
    /**
     * Field rather than local, so onDestroy can strip its end listener and a branding animation
     * still running cannot reach a destroyed presenter.
     */
    private final AnimatorSet animatorSet = new AnimatorSet();
    /**
     * The end of the branding animation completes the presenter's dismiss signal, one of the two
     * events the entrance sequence waits for.
     */
    private final Animator.AnimatorListener animationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            presenter.onBrandingAnimationEnd();
        }
    };
    private OnboardingActions presenter;
    /**
     * Also given to the presenter as its Availability, whose isEnabled decides whether the
     * illustration is hidden.
     */
    private OrientationHelper displayInfo;

    /**
     * Fades the view in over 600 ms while sliding it to targetY over 400 ms, both decelerating;
     * targetY is the vertically centred position.
     */
    private static Animator brandingEntranceAnimation(View targetView, float targetY) {
        Animator translateY = ObjectAnimator.ofFloat(targetView, View.Y, targetY)
                                            .setDuration(400);
        Animator appearance = ObjectAnimator.ofFloat(targetView, View.ALPHA, 1)
                                            .setDuration(600);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(DECELERATE);
        animatorSet.playTogether(appearance, translateY);
        return animatorSet;
    }

    /**
     * After 400 ms, moves the view to its laid-out Y and scales it back to 1 over 500 ms, undoing
     * the 1.3 scale and the centring from playBrandingAnimation.
     */
    private static Animator logoScaleAnimation(View targetView, float targetY) {
        Animator translateY = ObjectAnimator.ofFloat(targetView, View.Y, targetY);
        Animator scaleX = ObjectAnimator.ofFloat(targetView, View.SCALE_X, 1);
        Animator scaleY = ObjectAnimator.ofFloat(targetView, View.SCALE_Y, 1);
        AnimatorSet result = new AnimatorSet();
        result.setStartDelay(400);
        result.setDuration(500);
        result.setInterpolator(DECELERATE);
        result.playTogether(translateY, scaleX, scaleY);
        return result;
    }

    /**
     * After 200 ms, slides the buttons back to their laid-out Y over 400 ms, with a slight
     * overshoot.
     */
    private static Animator buttonsSlideAnimation(View targetView, float targetY) {
        Animator result = ObjectAnimator.ofFloat(targetView, View.Y, targetY)
                                        .setDuration(400);
        result.setStartDelay(200);
        result.setInterpolator(new OvershootInterpolator(1));
        return result;
    }

    /**
     * Brings the carriers container, which playBrandingAnimation made transparent, back to full
     * opacity after a 100 ms delay.
     */
    private static Animator carriersFadeAnimation(View targetView) {
        Animator result = ObjectAnimator.ofFloat(targetView, View.ALPHA, 1)
                                        .setDuration(400);
        result.setStartDelay(100);
        result.setInterpolator(DECELERATE);
        return result;
    }

    private void onSignInClicked(View v) {
        GoogleAnalyticsTracker.getInstance(getContext())
                              .trackEvent(EventCategory.ONBOARDING, EventAction.SIGN_IN);
        presenter.onSignInSelected();
    }

    private void onSearchClicked(View v) {
        GoogleAnalyticsTracker.getInstance(getContext())
                              .trackEvent(EventCategory.ONBOARDING, EventAction.SEARCH);
        presenter.onSearchSelected();
    }

    public static OnboardingFragment newInstance() {
        return new OnboardingFragment();
    }

    @Override
    public void openAuthenticatedHome() {
        // Both activities start together, so sign-in shows on top and backing out of it lands on
        // home; this activity then finishes so it is not on the back stack.
        getActivity().startActivities(new Intent[]{
                HomeActivity.newBackStackIntent(getContext(), true),
                AuthenticatorActivity.createSignInLaunchIntent(getContext())
        });
        getActivity().finish();
    }

    @Override
    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("onboarding");
    }

    @Override
    public void playEntranceSequence() {
        // Played in sequence, each step waits for the previous one plus its own start delay, so
        // the move-up, carriers fade and buttons slide take roughly two seconds in all.
        Animator moveUpAnimation = logoScaleAnimation(brandingContainer, brandingY);
        Animator carriersFadeAnimation = carriersFadeAnimation(carriersContainer);
        Animator buttonsAnimation = buttonsSlideAnimation(buttonsContainer, buttonsY);

        AnimatorSet sequence = new AnimatorSet();
        sequence.playSequentially(moveUpAnimation, carriersFadeAnimation, buttonsAnimation);
        sequence.start();
    }

    @Override
    public void openHome() {
        startActivity(HomeActivity.newIntent(getContext(), true));
        getActivity().finish();
    }

    @Override
    public void showCarrierLogos(Collection<CarrierLogo> logos) {
        // Clears earlier logos, so a repeated call replaces the row instead of adding to it.
        carrierLogosContainer.removeAllViews();
        for (CarrierLogo logo : logos) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(logo.logoRes);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each logo's insets become its margins inside the logo container.
            layoutParams.setMargins(logo.insetLeft, logo.insetTop, logo.insetRight, logo.insetBottom);
            imageView.setLayoutParams(layoutParams);

            carrierLogosContainer.addView(imageView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Context context = getContext();
        StringResolver stringResolver = new AndroidStringResolver(context);
        LocaleSource localeSource = new UserLocationLocaleProvider(new GoogleLocationProvider(context),
                stringResolver, new Geocoder(context), new LocaleResolver(), new DefaultSchedulerProvider());

        displayInfo = new OrientationHelper(context);
        // Animation is enabled only when there is no saved state, so a recreated fragment shows
        // its content without replaying the branding animation.
        presenter = new OnboardingPresenter(this,
                localeSource,
                new LocalizedOnboardingContent(getResources(), stringResolver, new CarriersByLocale()),
                displayInfo,
                DefaultSchedulerProvider.getInstance(),
                savedInstanceState == null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed before the presenter is destroyed, so an animation ending later
        // cannot complete the dismiss signal.
        animatorSet.removeAllListeners();
        presenter.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentContainer = view.findViewById(R.id.content_container);
        brandingContainer = view.findViewById(R.id.branding_container);
        illustration = view.findViewById(R.id.illustration);
        title = (TextView) view.findViewById(R.id.title);
        subtitle = (TextView) view.findViewById(R.id.subtitle);
        carriersContainer = view.findViewById(R.id.carriers_container);
        carrierLogosContainer = (ViewGroup) view.findViewById(R.id.carrier_logos_container);
        buttonsContainer = view.findViewById(R.id.buttons_container);

        // The maximum text width is applied only in portrait; in landscape the title and subtitle
        // keep their layout widths.
        if (displayInfo.isPortrait()) {
            int maxWidth = getResources().getDimensionPixelSize(R.dimen.onboarding_text_max_width);
            title.setMaxWidth(maxWidth);
            subtitle.setMaxWidth(maxWidth);
        }

        view.findViewById(R.id.btn_sign_in).setOnClickListener(v -> onSignInClicked(v));
        view.findViewById(R.id.btn_search).setOnClickListener(v -> onSearchClicked(v));

        // The listener removes itself on the first layout pass, so onLayoutReady fires once, when
        // the sizes and positions read by playBrandingAnimation are valid.
        contentContainer.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                contentContainer.getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                presenter.onLayoutReady();
                            }
                        });
        // Runs after every view is bound, because start may call hideIllustration right away and
        // content may arrive before layout.
        presenter.start();
    }

    @Override
    public void playBrandingAnimation() {
        // Both containers start invisible: the branding fades in now and the carriers fade in
        // during the entrance sequence.
        carriersContainer.setAlpha(0);
        brandingContainer.setAlpha(0);
        // The laid-out Y has to be read before setY below overwrites it.
        brandingY = brandingContainer.getY();

        // Centres the branding vertically in the content. For a 1000 px content area and 200 px
        // branding the result is 400, so the branding starts at 420 and slides up to 400.
        int verticalOffset = contentContainer.getHeight() / 2 - brandingContainer.getHeight() / 2;
        brandingContainer.setY(verticalOffset + 20);
        ViewUtils.setScale(brandingContainer, 1.3f);

        buttonsY = buttonsContainer.getY();
        // Parks the buttons one button-height below the bottom of the content, off screen, until
        // the entrance sequence slides them back.
        buttonsContainer.setY(contentContainer.getBottom() + buttonsContainer.getHeight());

        Animator entrance = brandingEntranceAnimation(brandingContainer, verticalOffset);
        animatorSet.play(entrance);
        // The end listener is attached before start, so the end of the animation always reaches
        // onBrandingAnimationEnd.
        animatorSet.addListener(animationEndListener);
        animatorSet.start();
    }

    @Override
    public void hideIllustration() {
        illustration.setVisibility(View.GONE);
    }

    @Override
    public void setSubtitle(String text) {
        subtitle.setText(text);
    }
}
