/*
 * Shows the authentication entry screen: a swipeable tour for the chosen mode and buttons that
 * pass sign-in, sign-up and visitor choices to the Listener. On start it can ask Smart Lock for a
 * saved credential. A returned credential is sent as an e-mail login, and a successful response
 * runs AccountCompletionTask, whose outcome syncCallback reports to the listener or turns into a
 * toast. setLoading disables the buttons and pager while this automatic login runs. The fragment
 * is retained, and credentialRequested is also saved to state, so the lookup is not restarted by a
 * later onStart or a restore.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.app.SmartLockHelper;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.callback.LoginCallback;
import com.raldatra.android.http.model.request.EmailLoginRequest;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.http.model.response.ValidationErrorsResponse;
import com.raldatra.android.sync.task.AccountCompletionTask;
import com.raldatra.android.sync.task.CompletionTask;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.view.ViewUtils;
import com.raldatra.android.widget.EmptyView;
import com.raldatra.android.widget.PageIndicator;
import com.google.android.gms.auth.api.credentials.Credential;

public final class SignUpSwitchFragment extends BaseFragment2 {

    public interface Listener {

        void onSignUp();

        void onSignIn();

        void onSyncSucceeded();

        void onVisitor();
    }

    private ApiClient apiClient;
    private SmartLockHelper smartLockManager;
    private Context appContext;

    /**
     * True when the screen is reached after signing out; in that case no saved credential is
     * requested.
     */
    private boolean fromSignOut;
    /**
     * Set once the credential lookup has started and saved in onSaveInstanceState, so a restored
     * fragment does not start it again.
     */
    private boolean credentialRequested;
    private AuthenticatorActivity.Mode mode;
    private com.raldatra.android.widget.ViewPager viewPager;
    private PageIndicator pageIndicator;

    private View signInView;
    private View signUpView;
    private View visitorView;
    private View smartLockProgress;

    private Listener listener;

    /**
     * Returns early without a view, because onDestroyView clears the view references. The visitor
     * view is null-checked because onViewCreated allows the inflated mode layout to lack it.
     */
    private void setLoading(boolean isLoading) {
        if (getView() == null) {
            return;
        }

        smartLockProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);

        signInView.setEnabled(!isLoading);
        signUpView.setEnabled(!isLoading);
        if (visitorView != null) {
            visitorView.setEnabled(!isLoading);
        }
        viewPager.setEnabled(!isLoading);
    }

    /**
     * The mode is stored as a string and onCreate rebuilds it with valueOf, so valueOf must accept
     * what toString produces.
     */
    public static SignUpSwitchFragment newInstance(boolean fromSignOut, AuthenticatorActivity.Mode mode) {
        SignUpSwitchFragment fragment = new SignUpSwitchFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg:fromSignOut", fromSignOut);
        args.putString("arg:mode", mode.toString());
        fragment.setArguments(args);
        return fragment;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are ignored until a listener is set.
            if (listener == null) {
                return;
            }

            if (v == signInView) {
                listener.onSignIn();
            } else if (v == signUpView) {
                listener.onSignUp();
            } else if (v == visitorView) {
                listener.onVisitor();
            }
        }
    };

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("authentication");
    }

    /**
     * Builds one tour page for each entry in mode.pages from its title, optional subtitle and
     * image resources, and removes the view again when the page is destroyed.
     */
    private class SignUpPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mode.pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sign_up_in_switch_page, container, false);
            EmptyView emptyView = (EmptyView) v.findViewById(R.id.empty_view);

            final AuthenticatorActivity.Mode.TourPage page = mode.pages.get(position);
            emptyView.setTitle(page.titleRes);
            emptyView.setTitleAppearance(R.style.TextAppearance_Tour_Title);
            // subtitleRes is a boxed Integer, so null means the page has no subtitle; the subtitle
            // style is applied either way.
            if (page.subtitleRes != null) {
                emptyView.setSubtitle(page.subtitleRes.intValue());
            }
            emptyView.setSubtitleAppearance(R.style.TextAppearance_Tour_Subtitle);

            emptyView.setImageResource(page.imageRes);

            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a view to its page.
            return v == o;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to SmartLockHelper; no request code is filtered here.
        smartLockManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with detach in onDetach, so the login callback is bound to the current activity
        // only between these two calls.
        loginCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps apiClient, smartLockManager and any login in progress across
        // configuration changes, and onCreate then runs only once.
        setRetainInstance(true);

        // The flag is restored when saved state exists; a fresh start leaves it false.
        credentialRequested = savedInstanceState != null && savedInstanceState.getBoolean("state:credentialRequested");

        Bundle args = getArguments();
        fromSignOut = args.getBoolean("arg:fromSignOut");
        mode = AuthenticatorActivity.Mode.valueOf(args.getString("arg:mode"));

        FragmentActivity activity = getActivity();
        // The application context, not the activity, is the one later passed to
        // AccountCompletionTask.
        appContext = activity.getApplicationContext();
        apiClient = getAccount().getApiClient();
        smartLockManager = new SmartLockHelper(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up_in_switch, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The Smart Lock client is released only when the fragment itself is destroyed, not when
        // its view is.
        smartLockManager.releaseClient();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The page listener is removed before the pager is dropped; pageChangeListener still
        // null-checks pageIndicator for callbacks that arrive afterwards.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager = null;

        signInView = null;
        signUpView = null;
        visitorView = null;

        pageIndicator = null;

        smartLockProgress = null;
    }

    @Override
    public void onDetach() {
        loginCallback.detach();

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("state:credentialRequested", credentialRequested);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The lookup is skipped after a sign-out or an earlier request. Otherwise it is marked as
        // requested right away, so a later onStart does not repeat it.
        if (!fromSignOut && !credentialRequested) {
            smartLockManager.startRetrieve(credentialCallback);

            credentialRequested = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup container = (ViewGroup) view.findViewById(R.id.sign_up_in_container);
        // DEFAULT mode inflates its own button layout into the container; every other mode uses
        // the connect layout.
        int layout = mode == AuthenticatorActivity.Mode.DEFAULT ? R.layout.auth_mode_default : R.layout.auth_mode_connect;
        LayoutInflater.from(getContext()).inflate(layout, container);

        SignUpPagerAdapter adapter = new SignUpPagerAdapter();

        viewPager = (com.raldatra.android.widget.ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setPageTransformer(false, pageTransformer);
        viewPager.setMeasureChildren(true);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The offscreen limit equals the page count, so every tour page stays instantiated; with 3
        // pages, a limit of 3 keeps all of them.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        pageIndicator = (PageIndicator) view.findViewById(R.id.page_indicator);
        // The indicator's count matches the adapter's page count.
        pageIndicator.setCount(adapter.getCount());

        signUpView = view.findViewById(R.id.sign_up);
        signUpView.setOnClickListener(clickListener);

        signInView = view.findViewById(R.id.sign_in);
        signInView.setOnClickListener(clickListener);

        visitorView = view.findViewById(R.id.visitor);
        if (visitorView != null) {
            visitorView.setOnClickListener(clickListener);
        }

        smartLockProgress = view.findViewById(R.id.smart_lock_progress);

        // Extra spacing between the inflated buttons is applied only in DEFAULT mode.
        if (mode == AuthenticatorActivity.Mode.DEFAULT) {
            int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_small);
            ViewUtils.setChildrenSpacing(container, verticalSpacing);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Syncs the indicator with the pager's restored page, because no scroll event reports that
        // position.
        pageIndicator.setActivePosition(viewPager.getCurrentItem());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private final ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {

        @Override
        public void transformPage(View page, float position) {
            // position is the page's offset from the centre in page widths. Pages at or left of
            // the centre are reset to full size and opacity. Pages coming in from the right fade
            // and shrink, and their translationX cancels the pager's slide so they stay in place.
            // Example: position 0.5 gives alpha 0.5, a shift of minus half the width and a scale
            // of 0.75 + 0.5 × 0.25 = 0.875.
            int pageWidth = page.getWidth();

            if (position < -1f) { 	// This page is way off-screen to the left.
                page.setAlpha(0f);
            } else if (position <= 0f) { 	// This page is moving out to the left.
                page.setAlpha(1f);
                page.setTranslationX(0f);
                page.setScaleX(1f);
                page.setScaleY(1f);
            } else if (position <= 1f) { // Fade and shrink the page as it moves out to the right.
                page.setAlpha(1 - position);
                page.setTranslationX(pageWidth * -position);

                float scal = 0.75f + (1 - Math.abs(position)) * 0.25f;
                page.setScaleX(scal);
                page.setScaleY(scal);
            } else { // This page is way off-screen to the right.
                page.setAlpha(0f);
            }
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator is null after onDestroyView, so late scroll events are ignored.
            if (pageIndicator != null) {
                pageIndicator.setActivePosition(position);
                // Position plus offset lets the indicator follow a drag; position 1 with offset
                // 0.3 means 30% of the way towards page 2.
                pageIndicator.setOffset(positionOffset);
            }
        }
    };

    private SmartLockHelper.CredentialCallback credentialCallback = new SmartLockHelper.CredentialCallback() {

        @Override
        public void onCredential(Credential credential) {
            // The screen is disabled before the request and stays disabled after a successful
            // login until syncCallback reports.
            setLoading(true);

            // The credential id is used as the e-mail address and sent together with its password.
            EmailLoginRequest request = EmailLoginRequest.builder()
                    .setEmail(credential.getId())
                    .setPassword(credential.getPassword())
                    .build();

            apiClient.signIn(request).enqueue(loginCallback);
        }
    };

    private final ApiCallback<AccountResponse> loginCallback = new LoginCallback<AccountResponse>() {

        // Turns off Smart Lock automatic sign-in when the helper reports it is enabled and
        // connected, then shows a long toast if the activity is still there.
        private void showAutoLoginFailure() {
            if (smartLockManager.isSmartLockEnabled() && smartLockManager.isClientConnected()) {
                smartLockManager.disableAutoSignIn();
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.ui_authentication_smartlock_autoLoginFailed, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected boolean shouldShowValidationMessage(ValidationErrorsResponse response, retrofit2.Response responseReceived) {
            // Validation errors count as an auto-login failure; returning false tells the base
            // callback not to show its own validation message.
            showAutoLoginFailure();
            return false;
        }

        @Override
        protected void onRequestFinished(boolean success) {
            // Only failure clears the loading state; on success it stays until account completion
            // finishes.
            if (!success) {
                setLoading(false);
            }
        }

        @Override
        protected void handleResponse(AccountResponse response, retrofit2.Response responseReceived) {
            super.handleResponse(response, responseReceived);

            // After the base handling, the account response goes to AccountCompletionTask, and
            // syncCallback receives its outcome.
            new AccountCompletionTask(appContext, getApp().getAccount(), syncCallback).execute(response);
        }
    };

    private final CompletionTask.CompletionListener syncCallback = new CompletionTask.CompletionListener() {

        @Override
        public void onSuccess() {
            // Success leaves the loading state on and lets the listener decide the next step.
            if (listener != null) {
                listener.onSyncSucceeded();
            }
        }

        @Override
        public void onFailure() {
            // Failure re-enables the screen and shows a short toast if the activity is still
            // attached.
            setLoading(false);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast.makeText(activity, R.string.ui_authentication_genericFailure, Toast.LENGTH_SHORT).show();
            }
        }
    };

}
