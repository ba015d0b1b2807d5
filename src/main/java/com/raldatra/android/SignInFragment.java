/*
 * A sign-in screen offering e-mail and password, Facebook, Google, sign-up, password recovery and
 * an SSO button, built on SocialConnectFragment. Watchers on both fields call updateViewState,
 * which enables the controls from canSubmit and the base class's connect flags. submit sets flag 1
 * and queues the login request with the inherited authCallback, and onFlagsChanged re-runs
 * updateViewState. Apart from this, a one-second debounce on the e-mail field calls
 * signUpWithEmail once a valid address has stayed unchanged. An e-mail given through setEmail is
 * kept until the view exists and is forgotten once the user types something else.
 */
package com.raldatra.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.raldatra.android.app.SmartLockHelper;
import com.raldatra.android.http.model.request.EmailLoginRequest;
import com.raldatra.android.promo.PromoCode;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.AutoCompleteAdapter;
import com.raldatra.android.widget.FloatingHintAutoCompleteTextView;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.ProgressButton;

import java.util.List;

public final class SignInFragment extends SocialConnectFragment {

    /**
     * Facebook is asked only for the email permission.
     */
    private static final List<String> emailOnly = ListUtils.unmodifiableListOf("email");

    private FloatingHintAutoCompleteTextView emailField;
    private FloatingHintEditText passwordField;

    private ProgressButton signInButton;

    private View passwordLostButton;
    private View facebookButton;
    private View googleButton;
    private View signUpButton;

    private SignInListener listener;
    private String prefilledEmail;

    /**
     * The message code and the delay, in milliseconds, for the debounced e-mail check.
     */
    private final int MESSAGE_CHECK_EMAIL = 1;
    private final long CHECK_EMAIL_DELAY = 1000L;

    // Checks the typed email once the user stops typing.
    private Handler emailCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == MESSAGE_CHECK_EMAIL) {
                // The field is read when the message fires, so only the text left after the pause
                // is checked.
                if (isValidEmail(getEmail())) {
                    signUpWithEmail(getEmail());
                }
            }
        }
    };

    private TextWatcher emailDebounceWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Each change cancels the pending check and schedules a new one. For example, typing
            // "a", "ab" and "abc" 300 ms apart gives a single check, 1000 ms after "abc".
            emailCheckHandler.removeMessages(MESSAGE_CHECK_EMAIL);
            emailCheckHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_EMAIL, CHECK_EMAIL_DELAY);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Both the custom sign-in action and Done submit, but only when both fields have text.
            // Returning false lets default handling go on.
            if ((actionId == R.id.sign_in_action_id || actionId == EditorInfo.IME_ACTION_DONE) && canSubmit()) {
                submit();
                return true;
            }

            return false;
        }
    };

    private final View.OnKeyListener passwordKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only the key-down of Enter submits, so the matching key-up cannot submit a second
            // time.
            if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && canSubmit()) {
                submit();
                return true;
            }

            return false;
        }
    };

    private final TextWatcher emailChangeWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);

            // Forget the prefilled email once the user changes it.
            if (prefilledEmail != null && !prefilledEmail.contentEquals(s)) {
                prefilledEmail = null;

                getCaptainActivity().setSsoHost(null);
            }

            // After the base class's hideContent, every control's enabled state is recomputed.
            hideContent();
            updateViewState();
        }
    };

    private final TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            updateViewState();
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == signInButton) {
                submit();
            } else if (view == loadingView) {
                // The SSO view opens the inherited webUrl.
                openWebUrl(webUrl);
            } else if (view == passwordLostButton) {
                if (listener != null) {
                    listener.onPasswordLost();
                }
            } else if (view == facebookButton) {
                requestFacebookPermissions(emailOnly);
            } else if (view == googleButton) {
                requestGoogleSignIn();
            } else if (view == signUpButton) {
                final Intent intent = AuthenticatorActivity.createSignUpLaunchIntent(getContext());
                // The sign-up screen is started from the activity with request code 31204, so the
                // activity, not this fragment, gets the result.
                requireActivity().startActivityForResult(intent, 31204);
            }
        }
    };

    public static SignInFragment newInstance(int orderCount) {
        final SignInFragment instance = new SignInFragment();

        final Bundle arguments = new Bundle();
        arguments.putInt("arg:ordersCount", orderCount);

        instance.setArguments(arguments);

        return instance;
    }

    private void updateViewState() {
        // Any non-zero flag means an operation is running and disables every control. Only bit 1,
        // set by submit, shows the sign-in button's spinner. For example, flags 1 shows the
        // spinner and disables all, while flags 2 disables all with no spinner.
        final int flags = getConnectFlags();
        final boolean loading = flags != 0;

        // The listener is told even when there is no view.
        if (listener != null) {
            listener.onViewStateChanged();
        }

        if (getView() != null) {
            signInButton.setIsLoading((flags & 1) != 0);
            emailField.setEnabled(!loading);
            passwordField.setEnabled(!loading);

            signInButton.setEnabled(canSubmit() && !loading);
            passwordLostButton.setEnabled(!loading);
            facebookButton.setEnabled(!loading);
            googleButton.setEnabled(!loading);
            signUpButton.setEnabled(!loading);
        }
    }

    private boolean canSubmit() {
        // Both fields must hold text. This reads the views, so it is called only while they exist.
        return emailField.hasText() && passwordField.hasText();
    }

    private void submit() {
        // The flag is set before the request is queued, so onFlagsChanged disables the controls at
        // once.
        setFlags(1);

        final EmailLoginRequest request = getRequestBuilder().applyCorrelation(EmailLoginRequest.builder())
                .setEmail(getEmail())
                .setPassword(passwordField.getTextAsNullableString())
                .build();
        getApi().signIn(request).enqueue(authCallback);
    }

    private String getEmail() {
        return emailField.getTextAsString();
    }

    public void setEmail(String email) {
        // Stored so that onViewCreated can apply it later. If the view already exists, setText
        // fires emailChangeWatcher, which keeps the prefill because the text matches.
        prefilledEmail = email;

        if (emailField != null) {
            emailField.setText(email);
        }
    }

    public void setListener(SignInListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFlagsChanged(int flags) {
        updateViewState();
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("authentication", "signin");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateViewState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onDestroyView() {
        emailField.removeTextWatcher(emailChangeWatcher);
        // A pending check is removed so the handler cannot read the field after it is released.
        emailCheckHandler.removeMessages(MESSAGE_CHECK_EMAIL);
        emailField = null;

        passwordField.removeTextWatcher(passwordWatcher);
        passwordField = null;

        signInButton = null;
        passwordLostButton = null;
        facebookButton = null;
        googleButton = null;
        signUpButton = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume; the Google button is shown only when canUseGooglePlay allows
        // it.
        googleButton.setVisibility(canUseGooglePlay() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailField = (FloatingHintAutoCompleteTextView) view.findViewById(R.id.field_email);
        // The prefill is set before the watchers are added, so it neither hides content nor starts
        // a debounced check.
        emailField.setText(prefilledEmail);
        emailField.addTextWatcher(emailChangeWatcher);
        emailField.setAdapter(new AutoCompleteAdapter(getActivity()));
        emailField.addTextWatcher(emailDebounceWatcher);

        passwordField = (FloatingHintEditText) view.findViewById(R.id.field_password);
        passwordField.addTextWatcher(passwordWatcher);
        passwordField.setOnKeyListener(passwordKeyListener);
        passwordField.setOnEditorActionListener(editorActionListener);

        signInButton = (ProgressButton) view.findViewById(R.id.btn_sign_in);
        signInButton.setOnClickListener(clickListener);

        loadingView = view.findViewById(R.id.btn_sign_in_sso);
        loadingView.setOnClickListener(clickListener);

        passwordLostButton = view.findViewById(R.id.btn_password_lost);
        passwordLostButton.setOnClickListener(clickListener);

        facebookButton = view.findViewById(R.id.btn_facebook);
        facebookButton.setOnClickListener(clickListener);

        googleButton = view.findViewById(R.id.btn_google);
        googleButton.setOnClickListener(clickListener);

        signUpButton = view.findViewById(R.id.btn_sign_up);
        signUpButton.setOnClickListener(clickListener);

        // The import note is shown only when there are orders. Its text uses the plural form for
        // that count.
        final int orderCount = getArguments().getInt("arg:ordersCount");
        final TextView autoImportInfoView = (TextView) view.findViewById(R.id.auto_import_order_info);
        autoImportInfoView.setVisibility(orderCount > 0 ? View.VISIBLE : View.GONE);
        autoImportInfoView.setText(PlaceholderText.fromPlurals(getContext(), R.plurals.ui_authentication_autoImportOrders, orderCount).build());

        updateViewState();
    }

    public String getEmailOrNull() {
        // Returns null once the view is gone, so it is usable outside the view's lifetime.
        return emailField != null ? emailField.getTextAsString() : null;
    }

    /**
     * The save result is ignored, and onSignedIn follows whether or not the credential was stored.
     */
    private SmartLockHelper.SaveCallback loginCallback = new SmartLockHelper.SaveCallback() {
        @Override
        public void onSaveResult(boolean saved) {
            if (listener != null) {
                listener.onSignedIn();
            }
        }
    };

    @Override
    protected void onGoogleSignUp(boolean newAccount, PromoCode promoCode) {
        SmartLockHelper manager = getSessionManager();

        // Credentials are saved through Smart Lock only for an e-mail and password sign-in (the
        // e-mail check flag) when the client is enabled and connected. In every case the listener hears onSignedIn, either straight away
        // or after the save attempt.
        if (newAccount && manager.isSmartLockEnabled() && manager.isClientConnected()) {
            manager.saveCredential(getEmail(), passwordField.getTextAsString(), loginCallback);
        } else if (listener != null) {
            listener.onSignedIn();
        }
    }

    public interface SignInListener {

        void onSignedIn();

        void onViewStateChanged();

        void onPasswordLost();

    }
}
