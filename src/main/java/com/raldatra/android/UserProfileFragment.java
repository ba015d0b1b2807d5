/*
 * Lets the user edit their first name, last name and email, and asks for the current password when
 * a password account changes its email. save sends a profile update and an email change as
 * separate requests, and loadingFlags holds one bit for each request in flight. Each callback
 * clears its bit on failure or finishes the activity on success; when both requests run, the
 * profile callback leaves the finish to the email request. Text watchers keep the Done button, the
 * name-change note and the password field in step with the form. After an email change, a Smart
 * Lock credential is swapped to the new email before the screen closes.
 */
package com.raldatra.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.SmartLockHelper;
import com.raldatra.android.http.callback.AccountCallback;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.AuthenticationScheme;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.request.PasswordChangeRequest;
import com.raldatra.android.http.model.request.UserRequest;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.http.model.response.MetaResponse;
import com.raldatra.android.provider.ProviderContract.Users;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.FloatingHintEditText;

import retrofit2.Response;

/**
 * Fragment that displays the user profile.
 */
public class UserProfileFragment extends BaseFragment2 {

    // Bundle arguments
    private static final String ARG_USER_ID = "arg:userId";

    /**
     * Bit values combined in loadingFlags; passing REQUEST_NONE as the flag clears whichever bits
     * the mask selects.
     */
    private static final int REQUEST_NONE = 0x00;
    private static final int REQUEST_PROFILE = 0x01;
    private static final int REQUEST_EMAIL = 0x02;
    /**
     * Nonzero while any request is in flight; it is changed only through setLoadingFlag, which
     * refreshes the UI.
     */
    private int loadingFlags;

    /**
     * Created on first use and shared by the name-note and password-field animations.
     */
    private Transition autoTransition;

    private ViewGroup containerView;
    private FloatingHintEditText firstNameField;
    private FloatingHintEditText lastNameField;
    private TextView changeNameDescription;
    private FloatingHintEditText emailField;
    private View emailWarning;
    private FloatingHintEditText passwordField;
    private View deleteAccountButton;

    private SmartLockHelper accountController;

    /**
     * Closes the screen once Smart Lock reports the result of the save, whether it succeeded or
     * not.
     */
    private SmartLockHelper.SaveCallback finishCallback = new SmartLockHelper.SaveCallback() {
        @Override
        public void onSaveResult(boolean success) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    private String userId;
    /**
     * The loaded user the form is compared against; while it is null the form stays hidden.
     */
    private User user;
    /**
     * Set by save just before the email request is queued; emailCallback writes it to the provider
     * and uses it as the new credential's email.
     */
    private String pendingEmail;
    /**
     * The current password typed for an email change, kept so the Smart Lock credential can be
     * saved again under the new email.
     */
    private String pendingPassword;

    private final TextWatcher nameWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The name-change note is hidden only when both edited names match the loaded user.
            boolean firstNameMatch = ObjectUtils.equalsNullable(firstNameField.getTextAsString(), user.firstName);
            boolean lastNameMatch = ObjectUtils.equalsNullable(lastNameField.getTextAsString(), user.lastName);

            if (BuildVersion.hasKitKat()) {
                if (autoTransition == null) {
                    autoTransition = new AutoTransition();
                }
                // Animates the note appearing or disappearing on KitKat and later.
                TransitionManager.beginDelayedTransition(containerView, autoTransition);
            }

            changeNameDescription.setVisibility(firstNameMatch && lastNameMatch ? View.GONE : View.VISIBLE);
            updateViews();
        }
    };

    private final TextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateViews();
        }
    };

    private final TextWatcher emailWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateViews();
            // The password field's visibility depends on whether the typed email differs from the
            // stored one.
            refreshPasswordField();
        }
    };

    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(DeleteAccountActivity.createIntent(getContext(), userId));
        }
    };

    private final ApiCallback<MetaAccountResponse> profileCallback = new ApiCallback<MetaAccountResponse>() {
        @Override
        protected void onRequestFinished(boolean successful) {
            // On success the flag is left to handleResponse, which finishes the activity or, while
            // the email request still runs, clears it and leaves the finish to that request.
            if (!successful) {
                setLoadingFlag(REQUEST_NONE, REQUEST_PROFILE);
            }
        }

        @Override
        protected void handleResponse(MetaAccountResponse meta, Response response) {
            ContentValues values = new ContentValues();
            values.put("user_first_name", meta.user.firstName);
            values.put("user_last_name", meta.user.lastName);

            // Copies the new names into this user's row in the local users provider.
            getApplicationContext().getContentResolver().update(Users.forId(userId), values, null, null);

            // If the email request is still running, only this request's bit is cleared, e.g.
            // flags 0x03 become 0x02, and the email request finishes the activity.
            if ((loadingFlags & REQUEST_EMAIL) != 0) {
                setLoadingFlag(REQUEST_NONE, REQUEST_PROFILE);
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    private final ApiCallback<MetaResponse> emailCallback = new AccountCallback<MetaResponse>() {
        @Override
        protected void onRequestFinished(boolean successful) {
            // Cleared here, after handleResponse has read pendingEmail: ApiCallback runs
            // onRequestFinished last; keep that order in mind when changing either method.
            pendingEmail = null;
            if (!successful) {
                setLoadingFlag(REQUEST_NONE, REQUEST_EMAIL);
            }
        }

        @Override
        protected Account2 getAccount() {
            return getApp().getAccount();
        }

        @Override
        protected void handleResponse(MetaResponse meta, Response response) {
            // Lets AccountCallback do its own handling first.
            super.handleResponse(meta, response);

            ContentValues values = new ContentValues();
            values.put("user_email", pendingEmail);
            // The confirmation state of the new address is unknown at this point, so it is
            // cleared.
            values.putNull("user_is_email_confirmed");

            getApplicationContext().getContentResolver().update(Users.forId(userId), values, null, null);

            // Update the user id
            final CaptainApplication app = (CaptainApplication) getApplicationContext();
            app.updateUserId(pendingEmail);

            // Only when Smart Lock is enabled and connected and a password was typed: the old
            // credential (old email, same password) is removed, a new one is saved, and
            // finishCallback closes the screen. Otherwise the screen closes at once.
            if (accountController.isSmartLockEnabled() && accountController.isClientConnected() && !TextUtils.isEmpty(pendingPassword)) {
                accountController.removeCredential(user.email, pendingPassword);
                accountController.saveCredential(pendingEmail, pendingPassword, finishCallback);
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    public static UserProfileFragment newInstance(String userId) {
        final Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);

        final UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces only the bits selected by mask with the matching bits of flag; flags 0x03 with flag
     * 0x00 and mask 0x01 give 0x02. The UI is refreshed only when the value actually changes.
     */
    private void setLoadingFlag(int flag, int mask) {
        final int oldLoadingFlags = loadingFlags;
        loadingFlags = (loadingFlags & ~mask) | (flag & mask);

        if ((loadingFlags ^ oldLoadingFlags) != 0) {
            updateLoadingUi();
            updateViews();
        }
    }

    /**
     * Syncs the Done bar and the enabled state of the fields with loading and form validity; it
     * does nothing without a view.
     */
    private void updateViews() {
        if (getView() == null) {
            return;
        }

        final DiscardDoneBar discardDoneBar = getCaptainActivity().getDiscardDoneBar();
        discardDoneBar.setLoading(isLoading());
        discardDoneBar.setDoneEnabled(isFormValid());

        final boolean enabled = !isLoading();
        firstNameField.setEnabled(enabled);
        lastNameField.setEnabled(enabled);
        emailField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
    }

    private void updateLoadingUi() {
        BaseActivity activity = getCaptainActivity();

        if (activity != null) {
            if (isLoading()) {
                activity.showProgress();
            } else {
                activity.hideProgress();
            }
        }
    }

    /**
     * Called on text and user changes, so the switch is animated.
     */
    private void refreshPasswordField() {
        setPasswordFieldVisibility(true);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setPasswordFieldVisibility(boolean shouldAnimate) {
        if (getView() == null) {
            return;
        }

        final int preferredVisibility = isPasswordChangeRequired() ? View.VISIBLE : View.GONE;
        // Returning when nothing changes keeps the typed password from being cleared on every
        // keystroke in the email field.
        if (preferredVisibility == passwordField.getVisibility()) {
            return;
        }

        // Animate only if we are not restoring state
        if (shouldAnimate && BuildVersion.hasKitKat()) {
            if (autoTransition == null) {
                autoTransition = new AutoTransition();
            }
            TransitionManager.beginDelayedTransition(containerView, autoTransition);
        }

        passwordField.setVisibility(preferredVisibility);
        if (preferredVisibility == View.VISIBLE) {
            // Clear the field whenever it is shown
            passwordField.setText(null);
        }
    }

    /**
     * Hides the form until a user is loaded, then fills in the names and email. The email warning
     * shows only when confirmation is explicitly false, not when it is null.
     */
    private void bindUser() {
        if (getView() == null) {
            return;
        }

        if (user != null) {
            containerView.setVisibility(View.VISIBLE);

            firstNameField.setText(user.firstName);
            lastNameField.setText(user.lastName);

            emailField.setText(user.email);
            emailWarning.setVisibility(user.isConfirmed == Boolean.FALSE ? View.VISIBLE : View.GONE);
        } else {
            containerView.setVisibility(View.GONE);
        }
    }

    /**
     * The names and email must be non-empty; the password is required only when
     * isPasswordChangeRequired holds.
     */
    private boolean isFormValid() {
        boolean isValid = firstNameField.hasText() && lastNameField.hasText() && emailField.hasText();

        if (isPasswordChangeRequired()) {
            isValid &= passwordField.hasText();
        }

        return isValid;
    }

    private boolean isLoading() {
        return loadingFlags != REQUEST_NONE;
    }

    private boolean isPasswordChangeRequired() {
        // True only for accounts that have the password scheme and whose typed email differs from
        // the stored one.
        return (user != null && user.authenticationSchemes.contains(AuthenticationScheme.PASSWORD)) &&
                !ObjectUtils.equalsNullable(user.email, emailField.getTextAsNullableString());
    }

    public void closeScreen() {
        getActivity().finish();
    }

    /**
     * Ignored while a request runs or before a user is loaded. Changed names and a changed email
     * each start their own request, so both can be in flight together.
     */
    public void save() {
        if (user == null || isLoading()) {
            return;
        }

        final String firstName = firstNameField.getTextAsString();
        final String lastName = lastNameField.getTextAsString();
        final boolean isFirstNameMatch = ObjectUtils.equalsNullable(firstName, user.firstName);
        final boolean isLastNameMatch = ObjectUtils.equalsNullable(lastName, user.lastName);

        // Update the profile
        if (!isFirstNameMatch || !isLastNameMatch) {
            // Only the changed name fields are set, so editing just the last name sends only the
            // last name.
            final UserRequest.UserBuilder builder = UserRequest.builder();
            if (!isFirstNameMatch) {
                builder.setFirstName(firstName);
            }
            if (!isLastNameMatch) {
                builder.setLastName(lastName);
            }
            // The bit is set before the request is queued, so the callback's clear always comes
            // after the set.
            setLoadingFlag(REQUEST_PROFILE, REQUEST_PROFILE);
            getAccount().getApiService().updateUser(builder.build()).enqueue(profileCallback);
        }

        // Update the email
        final String email = emailField.getTextAsString();
        final boolean isEmailMatch = ObjectUtils.equalsNullable(email, user.email);

        if (!isEmailMatch) {
            final PasswordChangeRequest.PasswordChangeRequestBuilder builder = PasswordChangeRequest.builder()
                                                                                                    .setEmail(email);
            // The current password is sent only when the account uses a password.
            if (isPasswordChangeRequired()) {
                pendingPassword = passwordField.getTextAsString();
                builder.setCurrentPassword(pendingPassword);
            }

            // Stored before the request is queued because emailCallback reads it when the response
            // arrives.
            pendingEmail = email;
            setLoadingFlag(REQUEST_EMAIL, REQUEST_EMAIL);
            getAccount().getApiClient().changeEmail(builder.build()).enqueue(emailCallback);
        }

        // Nothing changed, so no request was sent and no callback will close the screen.
        if (isFirstNameMatch && isLastNameMatch && isEmailMatch) {
            getActivity().finish();
        }
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("account", "profile");
    }

    @Override
    public void onUserUpdated(User user) {
        super.onUserUpdated(user);
        this.user = user;
        // A new user rebinds the fields and rechecks the password field and the Done state.
        bindUser();
        refreshPasswordField();
        updateViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Because the fragment is retained, requests may still be running when the activity is
        // recreated; this restores their progress indicator.
        updateLoadingUi();
        updateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to SmartLockHelper; the fragment handles none itself.
        accountController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callbacks are bound to the current activity here and unbound in onDetach, so a
        // retained fragment rebinds them after recreation.
        profileCallback.attach(activity);
        emailCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance keeps its flags, pending values and callbacks across configuration changes;
        // only the views are rebuilt.
        setRetainInstance(true);

        userId = getArguments().getString(ARG_USER_ID);

        accountController = new SmartLockHelper(getActivity());
        accountController.reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Smart Lock client lives as long as the fragment, not as long as its view.
        accountController.releaseClient();
    }

    @Override
    public void onDestroyView() {
        containerView = null;

        // Each watcher is removed before its field is dropped.
        firstNameField.removeTextWatcher(nameWatcher);
        firstNameField = null;

        lastNameField.removeTextWatcher(nameWatcher);
        lastNameField = null;

        changeNameDescription = null;

        emailField.removeTextWatcher(emailWatcher);
        emailField = null;

        emailWarning = null;

        passwordField.removeTextWatcher(passwordWatcher);
        passwordField = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        profileCallback.detach();
        emailCallback.detach();
        super.onDetach();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        containerView = (ViewGroup) v.findViewById(R.id.container);
        containerView.setVisibility(View.GONE);

        firstNameField = (FloatingHintEditText) v.findViewById(R.id.first_name);
        firstNameField.addTextWatcher(nameWatcher);

        lastNameField = (FloatingHintEditText) v.findViewById(R.id.last_name);
        lastNameField.addTextWatcher(nameWatcher);

        changeNameDescription = (TextView) v.findViewById(R.id.change_name_description);

        emailField = (FloatingHintEditText) v.findViewById(R.id.email_address);
        emailField.addTextWatcher(emailWatcher);
        emailWarning = v.findViewById(R.id.email_warning);

        passwordField = (FloatingHintEditText) v.findViewById(R.id.password);
        passwordField.addTextWatcher(passwordWatcher);

        deleteAccountButton = v.findViewById(R.id.delete_account);
        deleteAccountButton.setOnClickListener(deleteClickListener);

        Account2 account = getAccount();
        // Uses the account's user when it is already known; otherwise onUserUpdated supplies it
        // later.
        if (account.hasUser()) {
            user = account.getUser();
        }

        bindUser();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the fields have restored their text, so the password field matches the
        // restored email without an animation.
        setPasswordFieldVisibility(false);
    }
}
