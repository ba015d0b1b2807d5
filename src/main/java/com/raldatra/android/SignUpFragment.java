/*
 * Shows a sign-up form and sends its contents as a sign-up request, and also offers Facebook,
 * Google and single sign-on buttons. newInstance puts the prefill data into the arguments.
 * onViewCreated binds the views, wires one shared click listener and one shared text watcher, and
 * applies that data. Every text or flag change ends in updateState, which decides what is enabled.
 * submit sets the loading flag and hands the request to authCallback, and onGoogleSignUp passes
 * the promo code to the listener, in some cases only after a Smart Lock credential save completes.
 */
package com.raldatra.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.analytics.ga.EventAction;
import com.raldatra.android.analytics.ga.EventCategory;
import com.raldatra.android.analytics.ga.GoogleAnalyticsTracker;
import com.raldatra.android.app.SmartLockHelper;
import com.raldatra.android.http.model.request.SignupRequest;
import com.raldatra.android.model.TextTriplet;
import com.raldatra.android.promo.PromoCode;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.AutoCompleteAdapter;
import com.raldatra.android.widget.CheckBox;
import com.raldatra.android.widget.FloatingHintAutoCompleteTextView;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.ProgressButton;

import java.util.List;

public final class SignUpFragment extends SocialConnectFragment {

    /**
     * Callbacks to the host: onLoadingStateChanged runs on every updateState call, and onSignedUp
     * receives the promo code held in pendingPromoCode.
     */
    public interface SignUpListener {

        void onLoadingStateChanged();

        void onSignedUp(PromoCode promoCode);
    }

    /**
     * Permissions requested when the Facebook button is clicked; the list cannot be modified.
     */
    private static final List<String> FB_PERMISSIONS = ListUtils.unmodifiableListOf("email", "user_birthday");

    // Flag set while the sign-up request is running.
    private final int loadingState = 1 << 0;

    private FloatingHintEditText firstNameField;
    private FloatingHintEditText lastNameField;
    private FloatingHintEditText invitationCodeField;
    private FloatingHintAutoCompleteTextView emailField;
    private FloatingHintEditText passwordField;
    private TextView newsletterText;
    private CheckBox newsletterCheckBox;
    private ProgressButton signUpButton;
    private View facebookButton;
    private View googleButton;

    private SignUpListener listener;
    /**
     * Promo code from the latest onGoogleSignUp call, kept so promoCallback can still deliver it
     * after the asynchronous save.
     */
    private PromoCode pendingPromoCode;

    /**
     * True only while the view exists and first name, last name, e-mail and password are all
     * non-empty; the invitation code is not checked, so leaving it empty still allows submitting.
     */
    private boolean isFormFilled() {
        return getView() != null &&
                !TextUtils.isEmpty(firstNameField.getText()) &&
                !TextUtils.isEmpty(lastNameField.getText()) &&
                !TextUtils.isEmpty(emailField.getText()) &&
                !TextUtils.isEmpty(passwordField.getText());
    }

    /**
     * The loading flag is set before the request is built, so updateState can disable the form
     * while the call runs.
     */
    private void submit() {
        setFlags(loadingState);

        SignupRequest request = getRequestBuilder()
                .applyCorrelation(SignupRequest.builder())
                .setEmail(emailField.getText().toString())
                .setFirstName(firstNameField.getText().toString())
                .setGodparentToken(invitationCodeField.getTextAsNullableString())
                .setLastName(lastNameField.getText().toString())
                .setPassword(passwordField.getText().toString())
                .setWantsNewsletter(newsletterCheckBox.isChecked())
                .build();

        // authCallback is not declared in this class; it receives the sign-up response.
        getApi().signUp(request).enqueue(authCallback);
    }

    /**
     * Prefill data travels in the arguments so it survives recreation of the fragment.
     * lastOrderInfo and promoCode may be null, and an ordersCount of 0 hides the auto-import
     * notice.
     */
    public static SignUpFragment newInstance(int ordersCount, TextTriplet lastOrderInfo, String promoCode) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg:lastOrderInfo", lastOrderInfo);
        args.putInt("arg:ordersCount", ordersCount);
        args.putString("arg:promoCode", promoCode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SignUpListener listener) {
        this.listener = listener;
    }

    /**
     * Attached to all five text fields, so any edit runs updateState again and rechecks whether
     * the sign-up button can be enabled.
     */
    private final TextWatcher fieldWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            updateState();
        }
    };

    /**
     * One listener serves every clickable view and dispatches by identity; tapping the newsletter
     * text toggles the check box, so the label acts as part of it.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == signUpButton) {
                submit();
            } else if (v == loadingView) {
                // loadingView is bound to the single sign-on button in onViewCreated.
                openWebUrl(webUrl);
            } else if (v == facebookButton) {
                requestFacebookPermissions(FB_PERMISSIONS);
            } else if (v == googleButton) {
                requestGoogleSignIn();
            } else if (v == newsletterText) {
                newsletterCheckBox.toggle();
            }
        }
    };

    /**
     * Enables or disables the form according to the current loading flags.
     */
    private void updateState() {
        // Any set bit counts as a running operation, but only the loadingState bit shows progress
        // on the button. Example: flags 2 gives isLoading true but setIsLoading(false), so the
        // form is disabled without a spinner.
        int flags = getConnectFlags();
        boolean isLoading = flags != 0;

        // The listener is called before the view check, so it is notified even when no view
        // exists.
        if (listener != null) {
            listener.onLoadingStateChanged();
        }

        if (getView() != null) {
            signUpButton.setIsLoading((flags & loadingState) != 0);

            firstNameField.setEnabled(!isLoading);
            lastNameField.setEnabled(!isLoading);
            emailField.setEnabled(!isLoading);
            passwordField.setEnabled(!isLoading);
            invitationCodeField.setEnabled(!isLoading);
            newsletterCheckBox.setEnabled(!isLoading);
            // The button needs both a filled form and no running operation.
            signUpButton.setEnabled(isFormFilled() && !isLoading);
            facebookButton.setEnabled(!isLoading);
            googleButton.setEnabled(!isLoading);
        }
    }

    /**
     * Handles only message 1. After the delay it reads the e-mail text again and passes it to
     * signUpWithEmail only if isValidEmail accepts it.
     */
    private Handler debounceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && isValidEmail(emailField.getText().toString())) {
                signUpWithEmail(emailField.getText().toString());
            }
        }
    };

    // Delay before the typed e-mail address is handled.
    private final long debounceDelay = 1000L;

    /**
     * Each edit hides content and restarts the countdown. Removing pending messages before sending
     * a new one means only the last edit within debounceDelay reaches the handler. Example: edits
     * at 0 ms and 600 ms produce a single handling at 1600 ms.
     */
    private TextWatcher emailWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            hideContent();

            debounceHandler.removeMessages(1);
            debounceHandler.sendEmptyMessageDelayed(1, debounceDelay);
        }
    };

    /**
     * The listener is called whether or not the save succeeded, so sign-up still completes when
     * storing the credential fails.
     */
    private SmartLockHelper.SaveCallback promoCallback = new SmartLockHelper.SaveCallback() {

        @Override
        public void onSaveResult(boolean success) {
            if (listener != null) {
                listener.onSignedUp(pendingPromoCode);
            }
        }
    };

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("authentication", "signup");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; view lookups and wiring happen in onViewCreated.
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onDestroyView() {
        // Each watcher is detached and each view reference dropped, so the fragment does not keep
        // the destroyed view hierarchy.
        firstNameField.removeTextWatcher(fieldWatcher);
        firstNameField = null;
        lastNameField.removeTextWatcher(fieldWatcher);
        lastNameField = null;
        emailField.removeTextWatcher(fieldWatcher);
        // Cancels any pending debounce message so the handler cannot read emailField after it is
        // set to null just below.
        debounceHandler.removeMessages(1);
        emailField = null;
        passwordField.removeTextWatcher(fieldWatcher);
        passwordField = null;
        invitationCodeField.removeTextWatcher(fieldWatcher);
        invitationCodeField = null;
        newsletterText = null;
        newsletterCheckBox = null;
        signUpButton = null;
        facebookButton = null;
        googleButton = null;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstNameField = (FloatingHintEditText) view.findViewById(R.id.first_name);
        firstNameField.addTextWatcher(fieldWatcher);
        lastNameField = (FloatingHintEditText) view.findViewById(R.id.last_name);
        lastNameField.addTextWatcher(fieldWatcher);
        emailField = (FloatingHintAutoCompleteTextView) view.findViewById(R.id.email);
        // The e-mail field gets two watchers: fieldWatcher controls the button and emailWatcher
        // runs the debounced check.
        emailField.addTextWatcher(fieldWatcher);
        emailField.setAdapter(new AutoCompleteAdapter(getActivity()));
        emailField.addTextWatcher(emailWatcher);
        passwordField = (FloatingHintEditText) view.findViewById(R.id.password);
        passwordField.addTextWatcher(fieldWatcher);

        invitationCodeField = (FloatingHintEditText) view.findViewById(R.id.invitation_code);
        invitationCodeField.addTextWatcher(fieldWatcher);

        newsletterText = (TextView) view.findViewById(R.id.newsletter_text);
        newsletterText.setOnClickListener(clickListener);

        newsletterCheckBox = (CheckBox) view.findViewById(R.id.newsletter_check_box);
        // The check box reuses the newsletter text as its accessibility description.
        newsletterCheckBox.setContentDescription(newsletterText.getText());

        signUpButton = (ProgressButton) view.findViewById(R.id.btn_sign_up);
        signUpButton.setOnClickListener(clickListener);

        // loadingView is assigned here to the single sign-on button and shares the common click
        // listener.
        loadingView = view.findViewById(R.id.btn_sign_in_sso);
        loadingView.setOnClickListener(clickListener);

        facebookButton = view.findViewById(R.id.btn_facebook);
        facebookButton.setOnClickListener(clickListener);

        googleButton = view.findViewById(R.id.btn_google);
        googleButton.setOnClickListener(clickListener);
        // The Google button is removed from the layout when canUseGooglePlay returns false.
        googleButton.setVisibility(canUseGooglePlay() ? View.VISIBLE : View.GONE);

        TextView legalText = (TextView) view.findViewById(R.id.legal_notice);
        legalText.setText(HtmlUtils.fromHtml(getString(R.string.ui_authentication_signUp_legalNotice)));
        // LinkMovementMethod makes the links in the HTML legal notice clickable.
        legalText.setMovementMethod(new LinkMovementMethod());

        final Bundle args = getArguments();

        // When present, the triplet's first, second and third values prefill e-mail, first name
        // and last name.
        TextTriplet lastOrderInfo = args.getParcelable("arg:lastOrderInfo");
        if (lastOrderInfo != null) {
            emailField.setText(lastOrderInfo.first);
            firstNameField.setText(lastOrderInfo.second);
            lastNameField.setText(lastOrderInfo.third);
        }

        int ordersCount = args.getInt("arg:ordersCount");
        TextView autoImportOrderInfo = (TextView) view.findViewById(R.id.auto_import_order_info);
        // The auto-import notice appears only for a positive count and uses the plural string for
        // that count, e.g. 3 selects the plural form for three orders.
        autoImportOrderInfo.setVisibility(ordersCount > 0 ? View.VISIBLE : View.GONE);
        autoImportOrderInfo.setText(PlaceholderText.fromPlurals(getContext(), R.plurals.ui_authentication_autoImportOrders, ordersCount).build());

        String promoCode = args.getString("arg:promoCode");
        // A null promo code leaves the invitation field empty and skips the deep-link analytics
        // event.
        invitationCodeField.setText(promoCode);

        if (promoCode != null) {
            GoogleAnalyticsTracker.getInstance(getContext()).trackEvent(EventCategory.DEEPLINK, EventAction.PROMO_CODE);
        }

        // Runs once after binding so the initial button state matches the prefilled fields.
        updateState();
    }

    /**
     * The flags argument is not used; updateState reads them again through getConnectFlags.
     */
    @Override
    protected void onFlagsChanged(int flags) {
        updateState();
    }

    /**
     * The promo code is stored first, so promoCallback can pass it on once the asynchronous
     * credential save finishes. The save is attempted only for e-mail and password sign-ups when
     * Smart Lock is enabled and connected.
     */
    @Override
    protected void onGoogleSignUp(boolean newAccount, PromoCode promoCode) {
        pendingPromoCode = promoCode;
        SmartLockHelper manager = getSessionManager();
        if (newAccount && manager.isSmartLockEnabled() && manager.isClientConnected()) {
            manager.saveCredential(emailField.getTextAsString(), passwordField.getTextAsString(), promoCallback);
        } else if (listener != null) {
            listener.onSignedUp(pendingPromoCode);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshes the form again once the activity exists, which also notifies the listener.
        updateState();
    }
}
