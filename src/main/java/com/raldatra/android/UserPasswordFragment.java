/*
 * Lets the signed-in user change their password by entering the old and new passwords. A shared
 * TextWatcher re-runs updateViews on each edit, so the done button is enabled only when both
 * fields hold at least 6 characters. submit sends a PasswordRequest through the account's API
 * client, and passwordCallback receives the result. On success, the new password is saved through
 * SmartLockHelper when it is available, and the activity is then finished. On failure, the loading
 * flag is cleared so the user can edit and retry. The instance is retained across recreation, so
 * the helper, the callback and the loading flag survive while the view is rebuilt.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.SmartLockHelper;
import com.raldatra.android.http.callback.AccountCallback;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.request.PasswordRequest;
import com.raldatra.android.http.model.response.MetaResponse;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.FloatingHintEditText;

public class UserPasswordFragment extends BaseFragment2 {
    /**
     * Created in onCreate and released in onDestroy. Activity results also pass through it.
     */
    private SmartLockHelper passwordChanger;

    private FloatingHintEditText oldPasswordField;
    private FloatingHintEditText newPasswordField;

    /**
     * Guards submit against repeat requests. It also drives the progress display, the done bar and
     * whether the fields are enabled.
     */
    private boolean loading;

    private SmartLockHelper.SaveCallback finishCallback = new SmartLockHelper.SaveCallback() {
        @Override
        public void onSaveResult(boolean finalResult) {
            // Whatever the outcome of the credential save, the password was updated: close the screen.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateViews();
        }
    };

    private final ApiCallback<MetaResponse> passwordCallback = new AccountCallback<MetaResponse>() {
        @Override
        protected void onRequestFinished(boolean success) {
            // Only a failure clears loading. On success loading stays true, which keeps the fields
            // disabled until the activity finishes in handleResponse or finishCallback.
            if (!success) {
                setLoading(false);
            }
        }

        @Override
        protected void handleResponse(MetaResponse response, retrofit2.Response rawResponse) {
            super.handleResponse(response, rawResponse);
            // The credential is saved only when Smart Lock is enabled and the client is connected.
            // Otherwise the activity is finished at once.
            if (passwordChanger.isSmartLockEnabled() && passwordChanger.isClientConnected()) {
                passwordChanger.saveCredential(getAccount().getLogin(), newPasswordField.getTextAsString(), finishCallback);
            } else if (getActivity() != null) {
                // If the password manager is not available, just close the activity.
                getActivity().finish();
            }
        }

        @Override
        protected com.raldatra.android.accounts.Account2 getAccount() {
            return getApp().getAccount();
        }
    };

    /**
     * Checks each field for null and a length below 6. For example, an old password "abc12" has
     * length 5 and returns false before the new password is even read.
     */
    private boolean isInputValid() {
        final CharSequence oldPassword = oldPasswordField.getText();
        // Both passwords need to be at least 6 characters long.
        if (oldPassword == null || oldPassword.length() < 6) {
            return false;
        }

        final CharSequence newPassword = newPasswordField.getText();
        if (newPassword == null || newPassword.length() < 6) {
            return false;
        }

        return true;
    }

    /**
     * Stores the user id under "arg:userId" in the fragment arguments.
     */
    public static UserPasswordFragment newInstance(String userId) {
        UserPasswordFragment fragment = new UserPasswordFragment();

        Bundle args = new Bundle();
        args.putString("arg:userId", userId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when the value is unchanged. Otherwise it updates both the activity progress
     * and the views.
     */
    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            updateActivityLoading();
            updateViews();
        }
    }

    private void updateViews() {
        // getView is null after onDestroyView, and the field references are nulled there too, so
        // touching them now would fail.
        if (getView() == null) {
            return;
        }

        final DiscardDoneBar bar = getCaptainActivity().getDiscardDoneBar();
        bar.setLoading(loading);
        bar.setDoneEnabled(isInputValid());

        oldPasswordField.setEnabled(!loading);
        newPasswordField.setEnabled(!loading);
    }

    /**
     * The activity can be null while detached, which is why this is also re-run from
     * onActivityCreated.
     */
    private void updateActivityLoading() {
        BaseActivity activity = getCaptainActivity();
        if (activity != null) {
            if (loading) {
                activity.showProgress();
            } else {
                activity.hideProgress();
            }
        }
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("account", "password");
    }

    /**
     * Attempts to change the user password.
     */
    public void submit() {
        // Blocks a second request while one is in flight, since loading stays true until failure
        // or until the activity finishes.
        if (loading) {
            return;
        }

        setLoading(true);

        final PasswordRequest request = PasswordRequest.builder()
                .setCurrentPassword(oldPasswordField.getTextAsString())
                .setPassword(newPasswordField.getTextAsString())
                .build();

        getAccount()
                .getApiClient()
                .changePassword(request)
                .enqueue(passwordCallback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Because the instance is retained, a request may still be running when a new activity
        // attaches. This restores its progress indicator.
        updateActivityLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed straight to the helper, with no filtering by request code.
        passwordChanger.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Binds the callback to the current activity. It is unbound in onDetach, so a response
        // that arrives during recreation is tied to a live host.
        passwordCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps passwordChanger, passwordCallback and loading across configuration changes, while
        // the view and its fields are rebuilt.
        setRetainInstance(true);

        passwordChanger = new SmartLockHelper(getActivity());
        passwordChanger.reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_password, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        passwordChanger.releaseClient();
    }

    @Override
    public void onDestroyView() {
        // Watchers are removed and the fields nulled so that the retained fragment does not keep
        // references to a destroyed view.
        oldPasswordField.removeTextWatcher(textWatcher);
        oldPasswordField = null;

        newPasswordField.removeTextWatcher(textWatcher);
        newPasswordField = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        passwordCallback.detach();
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oldPasswordField = (FloatingHintEditText) view.findViewById(R.id.old_password);
        oldPasswordField.addTextWatcher(textWatcher);

        newPasswordField = (FloatingHintEditText) view.findViewById(R.id.new_password);
        newPasswordField.addTextWatcher(textWatcher);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        oldPasswordField.requestFocus();
        // Runs after the saved field text has been restored, so the done button's enabled state
        // matches the restored input.
        updateViews();
    }
}
