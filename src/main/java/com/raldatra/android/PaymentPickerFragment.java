/*
 * Hosts the checkout payment step: it lets the user pay with a saved card, type a new card, or
 * confirm an order that is not underpaid, and reports the choice through PaymentListener. Four
 * scenes (saved cards, expanded card, card input, free order) are inflated once in onViewCreated
 * and swapped into sceneContainer by updateDisplayState according to displayState and
 * cart.isUnderpaid(). For non-guests the saved cards arrive through a loader, and the container
 * stays hidden until they load. Taps first build a transition set with animateForward or
 * animateBackward and then call setDisplayState, so that updateDisplayState can animate with
 * TransitionManager on API 21 and later.
 */
package com.raldatra.android;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.ActivityUtils;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.feature.multi_currency.CurrencyConverter;
import com.raldatra.android.feature.multi_currency.CurrencyHelper;
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStoreImpl;
import com.raldatra.android.feature.multi_currency.mapper.StoredCurrencyMapper;
import com.raldatra.android.feature.multi_currency.persistence.PreferencesCurrencySettings;
import com.raldatra.android.http.model.TransportCompany;
import com.raldatra.android.http.model.User;
import com.raldatra.android.model.Extras;
import com.raldatra.android.model.PaymentCard;
import com.raldatra.android.model.PaymentSection;
import com.raldatra.android.model.PaymentSummaryView;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.CurrencyFormatter;
import com.raldatra.android.transition.TransitionExcluder;
import com.raldatra.android.transition.TransitionListenerAdapter;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.KeyboardUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.TextStyleUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.view.ViewGroupUtils;
import com.raldatra.android.widget.PaymentCardExpandedView;
import com.raldatra.android.widget.PaymentCardInputLayout;
import com.raldatra.android.widget.PaymentMeansView;
import com.raldatra.android.widget.ScrollView;
import com.raldatra.android.widget.SectionLinearLayout;
import com.raldatra.android.widget.listitem.PaymentCardItemView;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class PaymentPickerFragment extends BaseFragment2 {

    /**
     * Used only for logging; the name is passed through Logger.truncateTag.
     */
    private static final String TAG = Logger.truncateTag("PaymentPickerFragment");
    private static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    /**
     * A cubic Bezier curve with control points (0.4, 0) and (0.6, 1). It drives the ChangeBounds
     * part of a transition, while the fades use the accelerate and decelerate interpolators.
     */
    private static final TimeInterpolator emphasisInterpolator = PathInterpolatorCompat.create(0.4f, 0f, 0.6f, 1f);

    /**
     * Loader id for the saved card list. The loader callbacks compare against it so that other ids
     * fall through to the base class.
     */
    private static final int LOADER_PAYMENT_CARDS = 151014;

    private Extras cart;
    private List<TransportCompany> transportationTerms;

    /**
     * Read from the arguments and passed to each PaymentSection and to paymentMeansView.setData.
     */
    private boolean hasIdentificationDocument;

    /**
     * Stays null until the loader delivers data and again after the loader resets. The expanded
     * card state waits while this is null.
     */
    private List<com.raldatra.android.http.model.PaymentCard> savedCards;
    /**
     * Id of the card tapped in the list. It is saved with the instance state and matched by
     * selectedCardFilter against savedCards.
     */
    private String selectedCardId;
    /**
     * Takes one of the STATE_* constants. It is only used while the cart is underpaid; otherwise
     * the free scene is shown whatever its value.
     */
    private int displayState = STATE_SAVED_CARDS;

    private TrackingContext sourceTracking;
    private PaymentListener listener;

    // views
    private View loadingIndicator;

    // Shared views
    private ViewGroup sceneContainer;

    // Saved cards views
    private Scene paymentMeansScene;
    private ScrollView paymentMeansScroll;
    private ViewGroup paymentMeansContainer;
    private ViewGroup paymentSummaryContainer;
    private PaymentMeansView paymentMeansView;

    // Expanded card view
    private Scene expandedScene;
    private ScrollView expandedScroll;
    private ViewGroup expandedContainer;
    private ViewGroup expandedSummaryContainer;
    private PaymentCardExpandedView expandedCardView;
    private TextView expandedNote;
    /**
     * Each PaymentSection owns the acceptance checks and the pay button for its scene.
     * refreshValidation enables all three together.
     */
    private PaymentSection expandedPresenter;

    // Card input view
    private Scene inputScene;
    private ScrollView inputScroll;
    private ViewGroup inputContainer;
    private ViewGroup inputSummaryContainer;
    private PaymentCardInputLayout cardInputLayout;
    private TextView cardInputNote;
    private PaymentSection inputPresenter;

    // Free order view
    private ScrollView freeScroll;
    private ViewGroup freeContainer;
    private ViewGroup freeSummaryContainer;
    private PaymentSummaryView freeSummaryPresenter;
    private PaymentSection freePresenter;

    /**
     * Stays null until animateTransition first runs on API 21 or later. While it is null,
     * updateDisplayState swaps scenes without animation.
     */
    private TransitionSet transitionSet;
    /**
     * Both listeners are created only on API 21 and later, in onCreate. Each removes itself from
     * transitionSet when it fires, so it runs once per transition.
     */
    private Transition.TransitionListener focusListener;

    private CurrencyStore currencyInteractor;
    private CurrencyConverter currencyConverter;
    private CurrencyHelper currencyNames;

    private final AccountLoaderCallbacks<List<com.raldatra.android.http.model.PaymentCard>> loaderCallbacks =
            new AccountLoaderCallbacks<List<com.raldatra.android.http.model.PaymentCard>>() {
                @Override
                public void onLoaderReset(Loader<List<com.raldatra.android.http.model.PaymentCard>> loader) {
                    super.onLoaderReset(loader);

                    // The cards are dropped so that an expanded-card update cannot use stale data
                    // after a reset.
                    if (loader.getId() == LOADER_PAYMENT_CARDS) {
                        savedCards = null;
                    }
                }

                @Override
                public Account2 getAccount() {
                    return getCaptainActivity().getAccount();
                }

                @Override
                public Loader<List<com.raldatra.android.http.model.PaymentCard>> createAccountLoader(
                        int id,
                        Bundle args,
                        Account2 account
                ) {
                    if (id != LOADER_PAYMENT_CARDS) {
                        return super.createAccountLoader(id, args, account);
                    }

                    // Cards are loaded for the account's user id. This loader is only started for
                    // non-guest accounts, in onActivityCreated.
                    return new PaymentCardsLoader(getActivity(), account.getUserId());
                }

                @Override
                public void onLoadFinished(
                        Loader<List<com.raldatra.android.http.model.PaymentCard>> loader,
                        List<com.raldatra.android.http.model.PaymentCard> data
                ) {
                    super.onLoadFinished(loader, data);

                    if (loader.getId() == LOADER_PAYMENT_CARDS) {
                        savedCards = data;
                        // For non-guests, this is the first moment the scene container becomes
                        // visible, because onViewCreated hid it. The display state is then
                        // re-evaluated, which also completes a restored expanded-card state that
                        // was waiting for the cards.
                        paymentMeansView.setData(savedCards, hasIdentificationDocument);
                        sceneContainer.setVisibility(View.VISIBLE);

                        updateDisplayState();
                    }
                }
            };
    private Transition.TransitionListener finishListener;

    private final PaymentMeansView.PaymentMeansListener paymentMeansCallback = new PaymentMeansView.PaymentMeansListener() {
        @Override
        public void onPaymentCardClick(
                com.raldatra.android.http.model.PaymentCard paymentCard,
                PaymentCardItemView paymentView
        ) {
            // The id is stored before setDisplayState, because updateDisplayState looks the card
            // up by this id.
            selectedCardId = paymentCard.id;

            // The animation is built before the state changes, because setDisplayState runs
            // updateDisplayState, which needs transitionSet to exist in order to animate.
            animateForward(paymentView);
            setDisplayState(STATE_EXPANDED_CARD, false);
        }

        @Override
        public void onPaymentCardInputClick(View view) {
            animateForward(view);
            setDisplayState(STATE_CARD_INPUT, false);
        }
    };

    private final Predicate<com.raldatra.android.http.model.PaymentCard> selectedCardFilter
            = new Predicate<com.raldatra.android.http.model.PaymentCard>() {
        @Override
        public boolean test(com.raldatra.android.http.model.PaymentCard each) {
            // TextUtils.equals treats two nulls as equal, so a card with a null id would match
            // while no card is selected.
            return TextUtils.equals(selectedCardId, each.id);
        }
    };

    private final PaymentCardExpandedView.PaymentCardExpandedCallback expandedCallback
            = new PaymentCardExpandedView.PaymentCardExpandedCallback() {
        @Override
        public void onCvvChanged(com.raldatra.android.http.model.PaymentCard card, String cvv) {
            refreshValidation();
        }
    };

    private final PaymentCardInputLayout.PaymentCardInputCallback inputCallback
            = new PaymentCardInputLayout.PaymentCardInputCallback() {
        @Override
        public void onInputChanged(PaymentCard paymentCard) {
            refreshValidation();
        }
    };

    private final PaymentSection.Listener presenterCallback
            = new PaymentSection.Listener() {
        @Override
        public void onCheckedChanged(View v, boolean shouldShow) {
            // The keyboard is hidden only when the section reports that something is about to be
            // shown. Either way the pay buttons are re-validated.
            if (shouldShow) {
                KeyboardUtils.hideKeyboard(getActivity(), v);
            }

            refreshValidation();
        }

        @Override
        public void onPayClicked(View v) {
            KeyboardUtils.hideKeyboard(getActivity(), v);

            // When nothing is left to pay, the order completes without a card. It counts as
            // confirmed if coupons were applied and as skipped otherwise. No listener call is made
            // when listener is null.
            if (!cart.isUnderpaid()) {
                if (listener != null) {
                    if (cart.hasCoupons()) {
                        listener.onPaymentConfirmed();
                    } else {
                        listener.onPaymentSkipped();
                    }
                }
            } else {
                // The saved cards state has no case here, because no pay button is enabled there:
                // isPaymentValid returns false for it.
                switch (displayState) {
                    case STATE_EXPANDED_CARD: {
                        com.raldatra.android.http.model.PaymentCard paymentCard = expandedCardView.getPaymentCard();

                        if (listener != null) {
                            listener.onExpandedCardConfirmed(paymentCard, expandedCardView.getCvv());
                        }
                        break;
                    }
                    case STATE_CARD_INPUT: {
                        PaymentCard paymentCard = cardInputLayout.getPaymentCardInput();
                        Account2 account = getAccount();

                        // For logged-in users the holder name is remembered, so that
                        // prefillCardHolder can offer it the next time.
                        if (account.isLoggedIn()) {
                            account.getPreferences().edit().putString(
                                    "prefs:lastCardHolder", paymentCard.holder).apply();
                        }

                        if (listener != null) {
                            listener.onCardInputConfirmed(paymentCard);
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * Builds the currency store from the app preferences. It uses Gson for persisted values and
     * StoredCurrencyMapper to map them.
     */
    private CurrencyStore createInteractor() {
        PreferencesCurrencySettings currencySettings = new PreferencesCurrencySettings(AppPreferences.getInstance(getContext()), new Gson());

        return new CurrencyStoreImpl(
                currencySettings,
                new StoredCurrencyMapper());
    }

    /**
     * Shows a note giving the remaining balance in euros next to its value in the user's base
     * currency. It is hidden when there is no cart or the base currency is EUR.
     */
    private void showLocalCurrencyNote(final Extras cart,
                                       final TextView noteTextView) {
        CurrencyDomain baseCurrency = currencyInteractor.getBaseCurrency();

        if (cart != null && !currencyNames.isEur(baseCurrency)) {
            // Currency.getInstance throws IllegalArgumentException if isoCode is not a known ISO
            // 4217 code.
            Currency localCurrency = Currency.getInstance(baseCurrency.isoCode);

            // The remaining balance is converted into the base currency. The note fills three
            // placeholders: the bold euro amount, the currency's display name, and the converted
            // amount formatted with the base currency's code.
            int priceInLocalCurrency = currencyConverter.convertAmount(cart.getRemainingBalance(), baseCurrency);
            noteTextView.setVisibility(View.VISIBLE);

            PlaceholderText placeholderText = PlaceholderText.fromResource(getContext(), R.string.ui_euro_payment_note_local_currency)
                    .put("price_euros", TextStyleUtils.bold(CurrencyFormatter.formatCurrencySpanned(getContext(), cart.getRemainingBalance(), "EUR")))
                    .put("currency_name", currencyNames.getDisplayName(localCurrency))
                    .put("price_local_currency", CurrencyFormatter.formatCurrencySpanned(getContext(), priceInLocalCurrency, baseCurrency.isoCode));
            noteTextView.setText((Spanned) placeholderText.build());
        } else {
            noteTextView.setVisibility(View.GONE);
        }
    }

    @TargetApi(21)
    private Transition createFadeEnterTransition(View anchor) {
        Fade fade = new Fade();
        TransitionExcluder.excludeTargetsRecursively(fade, paymentMeansScroll);

        if (anchor != null) {
            // For a tapped saved card, the summary and the card inside the expanded scene are kept
            // out of the fade, because ChangeBounds moves them instead.
            if (anchor instanceof PaymentCardItemView) {
                // Exclude expanded card view
                TransitionExcluder.excludeTargetsUpTo(fade, expandedSummaryContainer, sceneContainer);
                TransitionExcluder.excludeTargetsRecursively(fade, expandedSummaryContainer);
                TransitionExcluder.excludeTargetsUpTo(fade, expandedCardView.findViewById(R.id.payment_card), sceneContainer);
                TransitionExcluder.excludeTargetsRecursively(fade, expandedCardView.findViewById(R.id.payment_card));
            } else {
                // The same applies to the new-card row: the input scene's summary and its detail
                // section are left to ChangeBounds.
                if (anchor.getId() == R.id.payment_card_input) {
                    // Exclude card input view
                    TransitionExcluder.excludeTargetsUpTo(fade, inputSummaryContainer, sceneContainer);
                    TransitionExcluder.excludeTargetsRecursively(fade, inputSummaryContainer);
                    TransitionExcluder.excludeTargetsUpTo(fade, inputContainer.findViewById(R.id.payment_detail_section), sceneContainer);
                }
            }
        }

        return fade;
    }

    @TargetApi(21)
    private Transition createChangeBoundsTransition(final View anchor) {
        if (anchor == null) {
            // No anchor view: no bounds animation.
            return null;
        }

        Transition transition = new ChangeBounds();

        transition.addTarget(paymentMeansContainer);
        transition.addTarget(paymentMeansView);

        ViewParent viewParent = anchor.getParent();
        // When the anchor sits in a SectionLinearLayout, that section is animated as well.
        // prepareSharedElement gives it a transition name.
        if (viewParent instanceof SectionLinearLayout) {
            transition.addTarget((View) viewParent);
        }

        if (anchor instanceof PaymentCardItemView) {
            // Target the selected card and the expanded card view
            transition.addTarget(anchor);
            transition.addTarget(anchor.findViewById(R.id.payment_card));
            transition.addTarget(expandedContainer);
            transition.addTarget(expandedContainer.findViewById(R.id.payment_detail_container));
            transition.addTarget(expandedContainer.findViewById(R.id.payment_detail_section));
            transition.addTarget(expandedCardView);
            transition.addTarget(expandedCardView.findViewById(R.id.payment_card));
        } else {
            if (anchor.getId() == R.id.payment_card_input) {
                // Target the card input view
                transition.addTarget(inputContainer);
                transition.addTarget(inputContainer.findViewById(R.id.payment_detail_container));
                transition.addTarget(inputContainer.findViewById(R.id.payment_detail_section));
            }
        }
        return transition;
    }

    @TargetApi(21)
    private Transition createFadeExitTransition(View anchor) {
        Fade fade = new Fade();
        TransitionExcluder.excludeTargetsUpTo(fade, paymentSummaryContainer, sceneContainer);
        TransitionExcluder.excludeTargetsRecursively(fade, paymentSummaryContainer);

        if (anchor != null) {
            // For a tapped card, the card row and the whole expanded scroll view are kept out of
            // this fade. For the new-card row, its parent and the whole input scroll view are kept
            // out.
            if (anchor instanceof PaymentCardItemView) {
                // Exclude item being displayed
                TransitionExcluder.excludeTargetsUpTo(fade, anchor, sceneContainer);
                TransitionExcluder.excludeTargetsRecursively(fade, anchor);
                TransitionExcluder.excludeTargetsRecursively(fade, expandedScroll);
            } else {
                if (anchor.getId() == R.id.payment_card_input) {
                    // Exclude section being displayed
                    TransitionExcluder.excludeTargetsUpTo(fade, (View) anchor.getParent(), sceneContainer);
                    TransitionExcluder.excludeTargetsRecursively(fade, inputScroll);
                }
            }
        }

        return fade;
    }

    /**
     * Swaps scenes without animation. Only one scene view is ever a child of sceneContainer.
     */
    private void showScene(View viewScene) {
        sceneContainer.removeAllViews();
        sceneContainer.addView(viewScene);
    }

    /**
     * The transport companies are stored as raw strings via TO_RAW_FUNCTION, because the Bundle
     * only holds a string list. onCreate maps them back with FROM_RAW_FUNCTION.
     */
    public static PaymentPickerFragment newInstance(
            Extras cart,
            boolean hasCreditCardIdentificationDocument,
            List<TransportCompany> transportationTerms,
            TrackingContext sourceTracking
    ) {
        PaymentPickerFragment fragment = new PaymentPickerFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg:cart", cart);
        args.putBoolean("arg:hasCreditCardIdentificationDocument", hasCreditCardIdentificationDocument);
        args.putParcelable("arg:sourceTracking", sourceTracking);
        args.putStringArrayList("arg:transportationTerms", ListUtils.asArrayList(
                Stream.of(transportationTerms)
                        .map(TransportCompany.TO_RAW_FUNCTION)
                        .collect(Collectors.toList())
        ));
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * These values are also passed to PaymentSummaryView as the scene kind. The free-order summary
     * reuses STATE_SAVED_CARDS.
     */
    private static final int STATE_SAVED_CARDS = 1;
    private static final int STATE_EXPANDED_CARD = 2;
    private static final int STATE_CARD_INPUT = 3;

    /**
     * Clears the inputs of both detail scenes after returning to the list. It also fills the card
     * holder again, since cardInputLayout.reset runs first.
     */
    private void resetViews() {
        expandedCardView.clearCvv();
        cardInputLayout.reset();
        prefillCardHolder(getAccount());
        expandedPresenter.reset();
        inputPresenter.reset();
        freePresenter.reset();
    }

    private void focusView(View view) {
        view.requestFocus();
        // findFocus returns the focused descendant, which may be a child of the requested view.
        // That child is the one the keyboard is opened for.
        KeyboardUtils.showKeyboard(view.getContext(), view.findFocus());
    }

    private void refreshValidation() {
        // After onDestroyView the presenters are null and getView returns null. Input callbacks
        // that arrive late therefore stop here instead of dereferencing them.
        if (getView() == null) {
            return;
        }
        boolean accepted = isPaymentValid();
        expandedPresenter.setPayEnabled(accepted);

        inputPresenter.setPayEnabled(accepted);
        freePresenter.setPayEnabled(accepted);
    }

    private void applyAccountData() {
        Account2 account = getAccount();
        // A null user is passed when not logged in, for all three sections.
        User user = account.isLoggedIn() ? account.getUser() : null;

        expandedPresenter.setExpenseSystemVisible(user);
        inputPresenter.setExpenseSystemVisible(user);
        freePresenter.setExpenseSystemVisible(user);
    }

    @TargetApi(21)
    private void prepareSharedElement(View selectedView) {
        if (selectedView == null) {
            return;
        }

        ViewParent parent = selectedView.getParent();
        if (parent instanceof SectionLinearLayout) {
            ((View) parent).setTransitionName(getString(R.string.transitionName_payment_selectedItemSection));
        }

        if (selectedView instanceof PaymentCardItemView) {
            ((PaymentCardItemView) selectedView).prepareTransition();
        }
    }

    private void updateLoadingIndicator() {
        // The overlay is shown only while the fragment is resumed, the cart is underpaid and the
        // card input scene is active. In every other case an existing overlay is removed, and
        // creating one is skipped if it already exists.
        if (isResumed() && cart.isUnderpaid() && displayState == STATE_CARD_INPUT) {
            if (loadingIndicator == null) {
                loadingIndicator = ActivityUtils.createOverlay(getActivity());
            }
        } else if (loadingIndicator != null) {
            ActivityUtils.removeOverlay(loadingIndicator);
            loadingIndicator = null;
        }
    }

    /**
     * Builds transitionSet for the next updateDisplayState call without starting it. Below API 21
     * nothing is built, and transitionSet keeps its previous value.
     */
    private void animateTransition(View anchor, boolean forward) {
        if (BuildVersion.isAtLeastLollipop()) {
            prepareTransition();

            Transition fadeOutTransition = createFadeExitTransition(anchor);
            Transition changeBoundTransition = createChangeBoundsTransition(anchor);
            Transition fadeInTransition = createFadeEnterTransition(anchor);

            transitionSet = new TransitionSet()
                    .addTransition(fadeOutTransition)
                    .addTransition(fadeInTransition)
                    .setOrdering(TransitionSet.ORDERING_TOGETHER);

            // Without an anchor, only the two fades run, together, for 400 ms each.
            if (changeBoundTransition == null) {
                fadeOutTransition.setDuration(400);
                fadeInTransition.setDuration(400);
            } else {
                transitionSet.addTransition(changeBoundTransition);
            }

            // With an anchor, the three parts are staggered inside the together-ordering by start
            // delays. The fade-out runs from 0 to 100 ms, ChangeBounds from 50 to 350 ms, and the
            // fade-in from 300 to 400 ms. Each part overlaps the next by 50 ms.
            if (changeBoundTransition != null) {
                fadeOutTransition.setDuration(100);
                changeBoundTransition.setDuration(300);
                fadeInTransition.setDuration(100);

                changeBoundTransition.setInterpolator(emphasisInterpolator);
                // Moving forward, the leaving views accelerate and the entering views decelerate.
                // Moving back swaps the two.
                fadeOutTransition.setInterpolator(forward ? accelerateInterpolator : decelerateInterpolator);
                fadeInTransition.setInterpolator(forward ? decelerateInterpolator : accelerateInterpolator);

                // Start delays for cross-fading
                changeBoundTransition.setStartDelay(fadeOutTransition.getDuration() - 50);
                fadeInTransition.setStartDelay(changeBoundTransition.getStartDelay() + changeBoundTransition.getDuration() - 50);
            }

            prepareSharedElement(anchor);
        }
    }

    private void animateForward(View anchor) {
        animateTransition(anchor, true);
    }

    private void animateBackward(View anchor) {
        animateTransition(anchor, false);
    }

    /**
     * Puts the scene for the current state into sceneContainer. It animates with transitionSet on
     * API 21 and later once a set exists, and otherwise shows the scene at once. Afterwards it
     * refreshes the loading overlay and the pay buttons.
     */
    private void updateDisplayState() {
        Context context = getContext();

        if (!cart.isUnderpaid()) {
            showScene(freeScroll);

            KeyboardUtils.hideKeyboard(context, getView());
            freeSummaryPresenter.refresh();
        } else {
            switch (displayState) {
                case STATE_SAVED_CARDS:
                    if (transitionSet == null) {
                        showScene(paymentMeansScroll);
                        resetViews();
                    } else if (BuildVersion.isAtLeastLollipop()) {
                        // When animating back to the list, resetViews is deferred to
                        // finishListener, so the detail scenes do not change while they are still
                        // fading out.
                        transitionSet.addListener(finishListener);
                        TransitionManager.go(paymentMeansScene, transitionSet);
                    } else {
                        showScene(paymentMeansScroll);
                        resetViews();
                    }

                    KeyboardUtils.hideKeyboard(context, getView());
                    paymentMeansView.announceForAccessibility(getString(R.string.ui_payment_means_accessibility_title));

                    break;
                case STATE_EXPANDED_CARD:
                    // A restored expanded state can arrive before the loader. The scene is then
                    // left unchanged, and onLoadFinished calls this method again.
                    if (savedCards == null) {
                        // Saved cards are not loaded yet.
                        break;
                    }

                    com.raldatra.android.http.model.PaymentCard paymentCard = Stream.of(savedCards)
                            .filter(selectedCardFilter)
                            .findFirst();

                    // If the selected id is not among the saved cards, the state falls back to the
                    // list. That nested call already runs a full update, so this one returns
                    // early.
                    if (paymentCard == null) {
                        setDisplayState(STATE_SAVED_CARDS, false);
                        return;
                    }

                    expandedCardView.setData(paymentCard);

                    if (transitionSet == null) {
                        showScene(expandedScroll);
                        focusView(expandedCardView);
                    } else if (BuildVersion.isAtLeastLollipop()) {
                        // When animating, focus and the keyboard wait for focusListener at the end
                        // of the transition.
                        transitionSet.addListener(focusListener);
                        TransitionManager.go(expandedScene, transitionSet);
                    } else {
                        showScene(expandedScroll);
                        focusView(expandedCardView);
                    }

                    expandedCardView.announceForAccessibility(expandedCardView.getContentDescription());
                    showLocalCurrencyNote(cart, expandedNote);

                    break;
                case STATE_CARD_INPUT:
                    if (transitionSet == null) {
                        showScene(inputScroll);
                        focusView(cardInputLayout);
                    } else if (BuildVersion.isAtLeastLollipop()) {
                        transitionSet.addListener(focusListener);
                        TransitionManager.go(inputScene, transitionSet);
                    } else {
                        showScene(inputScroll);
                        focusView(cardInputLayout);
                    }

                    showLocalCurrencyNote(cart, cardInputNote);

                    break;
            }
        }

        updateLoadingIndicator();
        refreshValidation();
    }

    /**
     * Decides whether the pay buttons are enabled. A free order needs only the free section's
     * acceptance. An expanded card needs a valid card view plus acceptance, and typed input needs
     * a non-null, valid card plus acceptance. The saved cards list is never payable.
     */
    private boolean isPaymentValid() {
        if (!cart.isUnderpaid()) {
            return freePresenter.isAccepted();
        } else {
            switch (displayState) {
                case STATE_EXPANDED_CARD:
                    return expandedCardView.isValid() && expandedPresenter.isAccepted();
                case STATE_CARD_INPUT:
                    PaymentCard paymentCard = cardInputLayout.getPaymentCardInput();

                    return paymentCard != null && paymentCard.isValid() && inputPresenter.isAccepted();
                default:
                    return false;
            }
        }
    }

    @TargetApi(21)
    private void prepareTransition() {
        ViewGroupUtils.clearTransitionNames(paymentMeansView);
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);

        // The keyboard is hidden whenever the fragment stops being visible to the user.
        if (!userVisible) {
            KeyboardUtils.hideKeyboard(getContext(), getView());
        }
    }

    /**
     * Pre-fills the holder name for logged-in users. It uses the last name stored on pay, or the
     * user's full name when no name is stored or it is empty. Guests are left untouched.
     */
    public void prefillCardHolder(Account2 account) {
        if (!account.isLoggedIn()) {
            return;
        }

        String customHolder = account.getPreferences().readString("prefs:lastCardHolder");
        String defaultHolder = TextUtils.isEmpty(customHolder) ? account.getUser().getFullName() : customHolder;

        cardInputLayout.setDefaultHolder(defaultHolder);
    }

    /**
     * Steps back from a detail scene to the list with a reverse animation and returns true when it
     * handled the press. The list state returns false, so the caller handles the press.
     */
    public boolean handleBackPressed() {
        switch (displayState) {
            case STATE_CARD_INPUT: {
                animateBackward(paymentMeansView.getPaymentCardInputView());
                setDisplayState(STATE_SAVED_CARDS, false);
                return true;
            }
            case STATE_EXPANDED_CARD: {
                // The card row is found before selectedCardId is cleared, because the lookup uses
                // that id.
                animateBackward(paymentMeansView.findPaymentCardView(selectedCardId));
                selectedCardId = null;
                setDisplayState(STATE_SAVED_CARDS, false);
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // Segments are appended to the source path. For example, an underpaid cart in the expanded
        // state falls through and yields payment, means, paymentCard, saved, while the list state
        // stops at payment, means.
        TrackingPath path = sourceTracking.getPath().append("payment", "means");

        if (!cart.isUnderpaid()) {
            return path.append("coupon");
        }

        switch (displayState) {
            case STATE_CARD_INPUT:
                return path.append("paymentCard", "new");
            case STATE_EXPANDED_CARD:
                path = path.append("paymentCard", "saved");
                // FALL THROUGH
            case STATE_SAVED_CARDS:
                return path;
        }

        return super.getTrackingScreen();
    }

    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the state and redraws. With force set, the redraw happens even when the state is
     * unchanged, which restoring from the saved state needs because the default value is
     * STATE_SAVED_CARDS.
     */
    public void setDisplayState(int displayState, boolean force) {
        if (this.displayState != displayState || force) {
            this.displayState = displayState;
            updateDisplayState();
            onFinished();
        }
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onUserUpdated(User user) {
        super.onUserUpdated(user);
        applyAccountData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Guests have no saved cards, so no loader is started, and onViewCreated shows the scene
        // directly.
        if (!getAccount().isGuest()) {
            getLoaderManager().initLoader(LOADER_PAYMENT_CARDS,
                    null, loaderCallbacks);
        }
    }

    @Override
    @TargetApi(19)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        currencyInteractor = createInteractor();
        currencyConverter = new CurrencyConverter();
        currencyNames = new CurrencyHelper();

        cart = args.getParcelable("arg:cart");
        hasIdentificationDocument = args.getBoolean("arg:hasCreditCardIdentificationDocument", false);
        // Reverses the raw-string encoding done in newInstance. The result is read-only.
        transportationTerms = Collections.unmodifiableList(
                Stream.of(args.getStringArrayList("arg:transportationTerms"))
                        .map(TransportCompany.FROM_RAW_FUNCTION)
                        .collect(Collectors.toList())
        );
        sourceTracking = args.getParcelable("arg:sourceTracking");

        if (BuildVersion.isAtLeastLollipop()) {
            focusListener = new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    // The listener detaches itself so that a later transition does not focus
                    // again. Focus goes to the view of the state that is current when the
                    // transition ends.
                    transitionSet.removeListener(this);

                    LinearLayout view;

                    switch (displayState) {
                        case STATE_EXPANDED_CARD:
                            view = expandedCardView;
                            break;
                        case STATE_CARD_INPUT:
                            view = cardInputLayout;
                            break;
                        default:
                            view = null;
                            break;
                    }

                    if (view != null) {
                        focusView(view);
                    }
                }
            };

            finishListener = new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    transitionSet.removeListener(this);

                    // A transition can end after the view is destroyed. The reset is skipped then,
                    // because the views are null.
                    if (getView() != null) {
                        resetViews();
                    }
                }
            };
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_picker, container, false);
    }

    @Override
    public void onDestroyView() {
        // Running transitions are ended before the view references are dropped.
        // TransitionManager.endTransitions exists only from API 23.
        if (BuildVersion.isAtLeastMarshmallow()) {
            TransitionManager.endTransitions(sceneContainer);
        }

        sceneContainer = null;

        paymentMeansScene = null;
        paymentMeansScroll = null;
        paymentMeansContainer = null;
        paymentSummaryContainer = null;
        paymentMeansView = null;

        expandedScene = null;
        expandedScroll = null;
        expandedContainer = null;
        expandedSummaryContainer = null;
        expandedCardView = null;
        expandedPresenter = null;

        inputScene = null;
        inputScroll = null;
        inputContainer = null;
        inputSummaryContainer = null;
        cardInputLayout = null;
        inputPresenter = null;

        freeScroll = null;
        freeContainer = null;
        freeSummaryContainer = null;
        freePresenter = null;

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateLoadingIndicator();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLoadingIndicator();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onViewStateRestored.
        outState.putInt("state:displayState", displayState);
        outState.putString("state:selectedPaymentCardId", selectedCardId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container stays hidden until card data is known: guests get it at the end of this
        // method, and other users get it in onLoadFinished.
        sceneContainer = (ViewGroup) view.findViewById(R.id.scene_container);
        sceneContainer.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Retrieve references to the payment methods views.
        paymentMeansScroll = (ScrollView) inflater.inflate(R.layout.scene_payment_means, sceneContainer, false);
        paymentMeansContainer = (ViewGroup) paymentMeansScroll.findViewById(R.id.scroll_container);
        paymentSummaryContainer = (ViewGroup) paymentMeansContainer.findViewById(R.id.payment_summary_container);

        // Each scene gets its own summary view rendered from the same cart.
        PaymentSummaryView paymentMeanStatePresenter = new PaymentSummaryView(STATE_SAVED_CARDS, paymentSummaryContainer);
        paymentMeanStatePresenter.render(cart);

        paymentMeansView = (PaymentMeansView) paymentMeansContainer.findViewById(R.id.payment_means);
        paymentMeansView.setCallback(paymentMeansCallback);

        if (BuildVersion.isAtLeastLollipop()) {
            // Scenes for TransitionManager.go are only created on API 21 and later. Older versions
            // only use showScene.
            paymentMeansScene = new Scene(sceneContainer, paymentMeansScroll);
        }

        // Retrieve references to the expanded card views.
        expandedScroll = (ScrollView) inflater.inflate(R.layout.scene_payment_card_expanded, sceneContainer, false);
        expandedNote = (TextView) expandedScroll.findViewById(R.id.euro_payment_note);

        expandedContainer = (ViewGroup) expandedScroll.findViewById(R.id.scroll_container);
        expandedSummaryContainer = (ViewGroup) expandedScroll.findViewById(R.id.payment_summary_container);

        PaymentSummaryView expandedCardPresenter = new PaymentSummaryView(STATE_EXPANDED_CARD, expandedSummaryContainer);
        expandedCardPresenter.render(cart);

        expandedCardView = (PaymentCardExpandedView) expandedContainer.findViewById(R.id.payment_card_expanded_view);
        expandedCardView.setCallback(expandedCallback);

        expandedPresenter = new PaymentSection(getContext(), cart, hasIdentificationDocument, transportationTerms, expandedContainer);
        expandedPresenter.setListener(presenterCallback);

        if (BuildVersion.isAtLeastLollipop()) {
            expandedScene = new Scene(sceneContainer, expandedScroll);
        }

        // Retrieve references to the card input views.
        inputScroll = (ScrollView) inflater.inflate(R.layout.scene_payment_card_input, sceneContainer, false);
        inputContainer = (ViewGroup) inputScroll.findViewById(R.id.scroll_container);
        cardInputNote = (TextView) inputScroll.findViewById(R.id.euro_payment_note);
        inputSummaryContainer = (ViewGroup) inputScroll.findViewById(R.id.payment_summary_container);

        PaymentSummaryView cardStatePresenter = new PaymentSummaryView(STATE_CARD_INPUT, inputSummaryContainer);
        cardStatePresenter.render(cart);

        cardInputLayout = (PaymentCardInputLayout) inputContainer.findViewById(R.id.payment_card_input_layout);
        cardInputLayout.setCallback(inputCallback);

        inputPresenter = new PaymentSection(getContext(), cart, hasIdentificationDocument, transportationTerms, inputContainer);
        inputPresenter.setListener(presenterCallback);

        if (BuildVersion.isAtLeastLollipop()) {
            inputScene = new Scene(sceneContainer, inputScroll);
        }

        // Also for free order
        freeScroll = (ScrollView) inflater.inflate(R.layout.scene_payment_free, sceneContainer, false);
        freeContainer = (ViewGroup) freeScroll.findViewById(R.id.scroll_container);
        freeSummaryContainer = (ViewGroup) freeScroll.findViewById(R.id.payment_summary_container);

        freeSummaryPresenter = new PaymentSummaryView(STATE_SAVED_CARDS, freeSummaryContainer);
        freeSummaryPresenter.render(cart);

        freePresenter = new PaymentSection(getContext(), cart, hasIdentificationDocument, transportationTerms, freeContainer);
        freePresenter.setListener(presenterCallback);

        applyAccountData();

        Account2 account = getAccount();

        // For guests the list is filled with no cards right away, because no loader will deliver
        // any.
        if (account.isGuest()) {
            paymentMeansView.setData(null, hasIdentificationDocument);
            sceneContainer.setVisibility(View.VISIBLE);

            updateDisplayState();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // On a fresh start only the holder is pre-filled. On a restore, the selected id is set
        // before the forced state change, since the expanded state looks the card up by that id.
        if (savedInstanceState == null) {
            prefillCardHolder(getAccount());
        }

        if (savedInstanceState != null) {
            selectedCardId = savedInstanceState.getString("state:selectedPaymentCardId");
            setDisplayState(savedInstanceState.getInt("state:displayState", STATE_SAVED_CARDS), true);
        }
    }

    /**
     * Receives the final payment choice from onPayClicked. An underpaid cart ends in one of the
     * two card callbacks and a fully covered cart in one of the other two.
     */
    public interface PaymentListener {

        void onExpandedCardConfirmed(com.raldatra.android.http.model.PaymentCard paymentCard,
                                     String cvv);

        void onCardInputConfirmed(PaymentCard cardInput);

        void onPaymentConfirmed();

        void onPaymentSkipped();

    }

}
