/*
 * Shows the what's-new screen. It builds the parallax header and a presenter that share one
 * HeaderEventsImpl, then waits for the first layout to size the header's scroll range. When the
 * content is taller than the visible area, the OK button is hidden below its place, and scroll
 * changes both feed the header and slide the button in on the first scroll. Button and text taps
 * go to the presenter, which calls close to finish the host activity.
 */
package com.raldatra.android.feature.whats_new;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.raldatra.android.R;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.content.AppPreferences;

public class WhatsNewFragment extends BaseFragment2 implements WhatsNewView {

    private static final Interpolator interpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    private NestedScrollView scrollView;
    private LinearLayout container;
    private FrameLayout okButtonContainer;
    private Button okButton;
    private WhatsNewListener listener;
    private TextView dontShowAgainText;
    private SkylineHeader header;
    /**
     * True while the OK button slides in, so repeated scroll events do not start the animation
     * again.
     */
    private boolean isAnimating;

    private boolean shouldShowOkButton() {
        // Once the slide-in has started the container is visible, so this stays false from then
        // on.
        return okButtonContainer.getVisibility() == View.GONE && !isAnimating;
    }

    public static WhatsNewFragment newInstance() {
        return new WhatsNewFragment();
    }

    private void animateOkButtonIn() {
        isAnimating = true;
        ViewPropertyAnimator positionAnimator = okButtonContainer.animate()
                .translationY(0)
                .setInterpolator(interpolator)
                .setDuration(300);
        positionAnimator.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility changes only as the slide starts, so the button rises from its offset
                // instead of appearing in place.
                okButtonContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        positionAnimator.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whats_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final FrameLayout headerView = view.findViewById(R.id.header);
        header = new SkylineHeader(headerView);
        // The header and the presenter share this object. The presenter's constructor stores the
        // close action, and the header's close button triggers it.
        HeaderEventsImpl headerEvents = new HeaderEventsImpl(header);
        listener = new WhatsNewPresenter(this, headerEvents, AppPreferences.getInstance(getContext()));
        header.setHeaderEvents(headerEvents);

        scrollView = view.findViewById(R.id.bottom_list);
        okButton = view.findViewById(R.id.ok_button);
        okButtonContainer = view.findViewById(R.id.ok_button_container);
        container = view.findViewById(R.id.container);
        dontShowAgainText = view.findViewById(R.id.dont_show_again);

        container.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so the sizing runs only once per view.
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int totalHeight = container.getMeasuredHeight();
                        // Example: content 2400 px tall with 1500 px between the header's bottom
                        // and the scroll view's bottom gives a scroll range of 900.
                        int visibleHeight = scrollView.getBottom() - headerView.getBottom();

                        header.setScrollRange(totalHeight - visibleHeight);

                        // When the content fits, the button stays visible and no scroll listener
                        // is added, so the header keeps the positions set at its first layout.
                        if (scrollView.getChildAt(0).getHeight() > visibleHeight) {
                            // The container is moved down by its own height so the later animation
                            // to translationY 0 slides it into place.
                            okButtonContainer.setTranslationY(okButtonContainer.getHeight());
                            okButtonContainer.setVisibility(View.GONE);
                            scrollView.getViewTreeObserver().addOnScrollChangedListener(
                                    new ViewTreeObserver.OnScrollChangedListener() {
                                        @Override
                                        public void onScrollChanged() {
                                            // Each scroll change moves the parallax layers before
                                            // the button check.
                                            header.setScrollY(scrollView.getScrollY());
                                            if (shouldShowOkButton()) {
                                                animateOkButtonIn();
                                            }
                                        }
                                    });
                        }
                    }
                });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOkClicked();
            }
        });
        dontShowAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDontShowAgainClicked();
            }
        });
    }

    @Override
    public void close() {
        // Finishing the host activity ends the screen, whichever button led here.
        getActivity().finish();
    }
}
