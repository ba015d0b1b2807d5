/*
 * Takes a new password and submits it, together with the reset token given to newInstance, through
 * the account's service. A response carrying a token starts an AccountCompletionTask. When that
 * task succeeds, the flow either saves the credential through SmartLockHelper first or goes
 * straight on, and it ends by calling the listener or, if there is none, by finishing the
 * activity. The loading flag disables the input and shows the activity's progress while work is
 * running, and each failure path clears it. The instance is retained, so the callbacks outlive
 * view and activity recreation, and attach and detach rebind the request callback.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.RequestCorrelation;
import com.raldatra.android.app.SmartLockHelper;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.callback.LoginCallback;
import com.raldatra.android.http.model.request.ResetPasswordRequest;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.sync.task.AccountCompletionTask;
import com.raldatra.android.sync.task.CompletionTask;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.ProgressButton;

import retrofit2.Response;

public final class NewPasswordFragment extends BaseFragment2 {

    private static final String ARG_TOKEN = "arg:token";

    /**
     * The application context given to the completion task, which can run past the activity that
     * created this retained fragment.
     */
    private Context appContext;
    /**
     * Applied to every reset request and cleared only once a token has arrived.
     */
    private RequestCorrelation authSession;
    private SmartLockHelper resetController;

    private FloatingHintEditText passwordField;
    private ProgressButton resetButton;

    private Listener listener;

    /**
     * The single busy state; updateProgress and updateViews both read it.
     */
    private boolean loading;

    private final ApiCallback<AccountResponse> requestCallback = new LoginCallback<AccountResponse>() {

        @Override
        protected void onRequestFinished(boolean success) {
            // Only a failure clears loading here. On success, loading stays set until
            // handleResponse or the completion task ends the flow.
            if (!success) {
                setLoading(false);
            }
        }

        @Override
        protected void handleResponse(AccountResponse result, Response response) {
            super.handleResponse(result, response);

            // A response without a token is treated as a failure even though the request itself
            // succeeded.
            if (!TextUtils.isEmpty(result.meta.token)) {

                new AccountCompletionTask(appContext, getApp().getAccount(), syncListener)
                        .execute(result);

                // Cleared only on the token path; the failure branch leaves the correlation in
                // place.
                authSession.clearCorrelation();
            } else {
                setLoading(false);

                if (NewPasswordFragment.this.getActivity() != null) {
                    Toast.makeText(NewPasswordFragment.this.getActivity(), R.string.ui_authentication_genericFailure, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private final CompletionTask.CompletionListener syncListener = new CompletionTask.CompletionListener() {
        @Override
        public void onFailure() {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.ui_authentication_genericFailure, Toast.LENGTH_SHORT).show();
            }

            setLoading(false);
        }

        @Override
        public void onSuccess() {
            // The credential is offered to Smart Lock only when it is enabled and its client is
            // connected. The password is read back from the field at this point.
            if (resetController.isSmartLockEnabled() && resetController.isClientConnected()) {
                resetController.saveCredential(getAccount().getUsername(), passwordField.getTextAsString(), resetListener);
            } else if (listener != null) {
                listener.onFinished();
            } else {
                getActivity().finish();
            }
        }
    };

    private SmartLockHelper.SaveCallback resetListener = new SmartLockHelper.SaveCallback() {
        @Override
        public void onSaveResult(boolean success) {
            // The save result is not checked; the flow ends the same way whether saving worked or
            // not.
            if (listener != null) {
                listener.onFinished();
            } else {
                getActivity().finish();
            }
        }

    };

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action submits, and only when the password is non-empty. Returning
            // true consumes the action so the field does not also handle it.
            if (actionId == EditorInfo.IME_ACTION_DONE && hasPassword()) {
                submitNewPassword();

                return true;
            }

            return false;
        }
    };

    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacting only to key-down means one Enter press, which also produces a key-up,
            // submits once.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            if (keyCode == KeyEvent.KEYCODE_ENTER && hasPassword()) {
                submitNewPassword();

                return true;
            }

            return false;
        }
    };

    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Keeps the button's enabled state in step with whether the field has text.
            updateViews();
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == resetButton) {
                submitNewPassword();
            }
        }
    };

    private boolean hasPassword() {
        // TextUtils.isEmpty also treats null text as empty.
        return !TextUtils.isEmpty(passwordField.getText());
    }

    private void submitNewPassword() {
        // Loading is set before the call so the field and button are disabled at once, before the
        // request is queued.
        setLoading(true);

        ResetPasswordRequest request = authSession.applyCorrelation(ResetPasswordRequest.builder())
                .setPassword(passwordField.getText().toString())
                .setResetPasswordToken(getArguments().getString(ARG_TOKEN))
                .build();

        getAccount().getService().resetPassword(request).enqueue(requestCallback);
    }

    public static NewPasswordFragment newInstance(String token) {
        NewPasswordFragment fragment = new NewPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, token);
        fragment.setArguments(args);

        return fragment;
    }

    private void setLoading(boolean loading) {
        // A repeated call with the same value does nothing, so progress is never shown or hidden
        // twice in a row.
        if (this.loading == loading) {
            return;
        }

        this.loading = loading;

        updateProgress();
        updateViews();
    }

    private void updateViews() {
        if (getView() == null) {
            return;
        }

        // The field is locked while loading. The button needs both some text and no running
        // request.
        passwordField.setEnabled(!loading);
        resetButton.setIsLoading(loading);
        resetButton.setEnabled(hasPassword() && !loading);
    }

    private void updateProgress() {
        if (getCaptainActivity() == null) {
            return;
        }

        if (loading) {
            getCaptainActivity().showProgress();
        } else {
            getCaptainActivity().hideProgress();
        }
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("authentication", "newPassword");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reapplies the current loading state to the new activity and view, since the retained
        // instance keeps loading across recreation.
        updateProgress();
        updateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to SmartLockHelper, without calling super.
        resetController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Binds the response callback to the current activity; onDetach releases it again.
        requestCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getActivity().getApplicationContext();
        authSession = new RequestCorrelation(getActivity());

        resetController = new SmartLockHelper(getActivity());
        resetController.reset();

        // Retaining the instance keeps the same callbacks and loading state across a configuration
        // change.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_password, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The Smart Lock client is released only when the fragment itself is destroyed, not when
        // its view is torn down.
        resetController.releaseClient();
    }

    @Override
    public void onDestroyView() {
        resetButton = null;

        // The watcher is removed before the field reference is dropped, so it stops calling
        // updateViews.
        passwordField.removeTextWatcher(textWatcher);
        passwordField = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        requestCallback.detach();

        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        passwordField = (FloatingHintEditText) view.findViewById(R.id.password);
        passwordField.addTextWatcher(textWatcher);
        passwordField.setOnKeyListener(keyListener);
        passwordField.setOnEditorActionListener(editorActionListener);

        resetButton = (ProgressButton) view.findViewById(R.id.btn_reset_password);
        resetButton.setOnClickListener(clickListener);
        // Restores the button's spinner on a recreated view while a request is still running.
        resetButton.setIsLoading(loading);
    }

    /**
     * Optional; when none is set, the flow ends by finishing the activity.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onFinished();
    }
}
