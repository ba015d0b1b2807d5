/*
 * Lets the user request a password-reset email. The Done action, the Enter key or the button each
 * send one API request, but only once the email field has text. A single loading flag drives the
 * field, the button and the activity's toolbar progress. The flag is set before the request is
 * queued and cleared when the callback finishes. The instance is retained across configuration
 * changes, so the flag and any pending email survive while views are rebuilt, and the callback is
 * bound to each host activity in turn. On success a toast is shown and the host listener is told.
 */
package com.raldatra.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.request.EmailRequest;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.KeyboardUtils;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.AutoCompleteAdapter;
import com.raldatra.android.widget.FloatingHintAutoCompleteTextView;
import com.raldatra.android.widget.ProgressButton;

import okhttp3.ResponseBody;
import retrofit2.Response;

public final class ForgottenPasswordFragment extends BaseFragment2 {

    /**
     * Called only from handleResponse, after the reset request has returned a response to handle.
     */
    public interface OnPasswordResetListener {
        public void onPasswordResetSent();
    }

    /**
     * One callback serves every request. The finishing hook ignores its success flag, so loading
     * is cleared whatever the outcome.
     */
    private final ApiCallback<ResponseBody> resetPasswordCallback = new ApiCallback<ResponseBody>() {
        @Override
        protected void onRequestFinished(boolean success) {
            setLoading(false);
        }

        @Override
        protected void handleResponse(ResponseBody response, Response retrofitResponse) {
            // The fragment may have no activity when the response arrives, so the toast is skipped
            // in that case, while the listener is still told.
            Activity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.ui_authentication_requestResetPasswordSent, Toast.LENGTH_SHORT).show();
            }

            if (listener != null) {
                listener.onPasswordResetSent();
            }
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
            // Done is consumed only when there is text; returning false otherwise leaves the
            // action to the view's default handling.
            if (action == EditorInfo.IME_ACTION_DONE && hasEmail()) {
                requestPasswordReset();
                return true;
            }
            return false;
        }
    };

    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only the key-down half of Enter counts, so one press sends one request, not one for
            // down and one for up; a null event is ignored.
            if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (hasEmail()) {
                    requestPasswordReset();
                    return true;
                }
            }
            return false;
        }
    };

    private final TextWatcher emailTextWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            super.onTextChanged(s, start, before, count);
            // Re-evaluates the button on every edit, so it turns on once the field is non-empty
            // and off again when it is cleared.
            updateViewState();
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No email check here because updateViewState keeps the button disabled while the
            // field is empty or a request is running.
            if (view == requestButton) {
                requestPasswordReset();
            }
        }
    };

    private OnPasswordResetListener listener;

    private FloatingHintAutoCompleteTextView emailView;
    private ProgressButton requestButton;

    /**
     * Holds an email given to setEmail while no view exists; it is applied and cleared in
     * onViewStateRestored.
     */
    private String pendingEmail;
    /**
     * Kept on the retained instance, so a rotation during a request shows the progress again on
     * the new views and toolbar.
     */
    private boolean loading;

    public static ForgottenPasswordFragment newInstance() {
        return new ForgottenPasswordFragment();
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("authentication", "signin", "forgottenPassword");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-applies toolbar progress and view state for the current activity, which matters when
        // the retained instance joins a new activity with loading still true.
        updateToolbarProgress();
        updateViewState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pairs with detach in onDetach, so the callback is bound to whichever activity currently
        // hosts the fragment.
        resetPasswordCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields such as loading and pendingEmail survive configuration changes; the views are
        // still destroyed and recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forgotten_password, container, false);
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives its views, so the watcher is removed and the references
        // dropped before the views go.
        emailView.removeTextWatcher(emailTextWatcher);
        emailView = null;
        requestButton = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        resetPasswordCallback.detach();
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailView = (FloatingHintAutoCompleteTextView) view.findViewById(R.id.email);
        emailView.addTextWatcher(emailTextWatcher);
        emailView.setOnKeyListener(keyListener);
        emailView.setOnEditorActionListener(editorActionListener);
        emailView.setAdapter(new AutoCompleteAdapter(getActivity()));

        AutoCompleteTextView autoCompleteEmailView = (AutoCompleteTextView) emailView.getControl();
        autoCompleteEmailView.requestFocus();
        KeyboardUtils.showKeyboard(getActivity(), autoCompleteEmailView);

        requestButton = (ProgressButton) view.findViewById(R.id.btn_request_reset_password);
        requestButton.setOnClickListener(clickListener);
        // Rebuilt views take their spinner state from the retained flag.
        requestButton.setIsLoading(loading);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Applied after the superclass restores view state, so the field's restored text cannot
        // overwrite the email set earlier.
        if (pendingEmail != null) {
            emailView.setText(pendingEmail);
            pendingEmail = null;
        }
    }

    public void setListener(OnPasswordResetListener listener) {
        this.listener = listener;
    }

    public void setEmail(String email) {
        // emailView is null before onViewCreated and after onDestroyView; in those cases the value
        // is parked in pendingEmail.
        if (emailView != null) {
            emailView.setText(email);
        } else {
            pendingEmail = email;
        }
    }

    private boolean hasEmail() {
        return !TextUtils.isEmpty(emailView.getText());
    }

    private void requestPasswordReset() {
        // Loading is set first, so the field and button are disabled before the request is queued.
        setLoading(true);

        EmailRequest request = EmailRequest.builder()
                .setEmail(emailView.getText().toString())
                .build();
        getAccount().getApiClient().requestPasswordReset(request).enqueue(resetPasswordCallback);
    }

    private void setLoading(boolean loading) {
        // Acts only on a real change, so repeated calls with the same value do no UI work.
        if (this.loading != loading) {
            this.loading = loading;
            updateToolbarProgress();
            updateViewState();
        }
    }

    private void updateViewState() {
        // The watcher or the callback can call this while no view exists; the state is applied
        // again in onActivityCreated.
        if (getView() == null) {
            return;
        }

        emailView.setEnabled(!loading);

        requestButton.setIsLoading(loading);
        // Example: text "a" with loading false enables the button; the same text with loading true
        // disables it.
        requestButton.setEnabled(hasEmail() && !loading);
    }

    private void updateToolbarProgress() {
        BaseActivity activity = getCaptainActivity();
        if (activity != null) {
            if (loading) {
                activity.showProgress();
            } else {
                activity.hideProgress();
            }
        }
    }

}
