/*
 * Screen where the signed-in user enters an invitation code that is sent to the account API as a
 * godparent token. submitPromoCode sends the request through promoCallback; on a response, the
 * response is kept and AssignGodparentCompletionTask runs, whose syncListener maps the kept
 * response to a PromoCode and hands it to the registered PromoResultListener. The loading flag
 * drives the activity's progress indicator, the done bar and whether the code field is editable.
 * The fragment is retained across configuration changes, so loading, user and the response survive
 * while the callback is attached to each new activity in onAttach and detached in onDetach.
 */
package com.raldatra.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.analytics.ga.EventAction;
import com.raldatra.android.analytics.ga.EventCategory;
import com.raldatra.android.analytics.ga.EventLabel;
import com.raldatra.android.analytics.ga.GoogleAnalyticsTracker;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.request.UserRequest;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.promo.PromoCode;
import com.raldatra.android.promo.PromoCodeMapper;
import com.raldatra.android.sync.task.AssignGodparentCompletionTask;
import com.raldatra.android.sync.task.CompletionTask;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.text.format.ContextCurrencyFormatter;
import com.raldatra.android.text.format.ContextDateFormatter;
import com.raldatra.android.util.string_resource.AndroidStringResolver;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.DiscardDoneBar;
import com.raldatra.android.widget.FloatingHintEditText;

import retrofit2.Response;

public class PromoCodeFragment extends BaseFragment {

    private FloatingHintEditText invitationCodeEdit;


    /**
     * Re-evaluates the done bar on each edit, so the done button turns on once the field holds
     * text.
     */
    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateDoneBar();
        }
    };

    /**
     * Null until the account has a user or onUserUpdated delivers one; submitPromoCode does
     * nothing while it is null.
     */
    private User user;

    /**
     * Code read from the arguments in onViewCreated; null means an empty field and no deeplink
     * event.
     */
    private String promoCode;

    /**
     * {@code true} if the fragment is currently retrieving Promo information.
     */
    private boolean loading;

    private PromoResultListener listener;

    private MetaAccountResponse promoResponse;

    /**
     * Callback used to retrieve the promo code information.
     */
    private final ApiCallback<MetaAccountResponse> promoCallback =
            new ApiCallback<MetaAccountResponse>() {

                private void trackPromoResult(EventLabel label) {
                    GoogleAnalyticsTracker.getInstance(getContext())
                            .trackEventWithLabel(EventCategory.ACCOUNT, EventAction.PROMO_CODE, label);
                }
                // This runs for every finished request, so a FAIL event is tracked here only when
                // the request failed; handleResponse tracks SUCCESS.
                @Override
                protected void onRequestFinished(boolean success) {
                    if (!success) {
                        trackPromoResult(EventLabel.FAIL);
                    }
                    setLoading(false);
                }

                @Override
                protected void handleResponse(MetaAccountResponse response, Response httpResponse) {
                    // Stored before the completion task starts because syncListener maps this
                    // field rather than a value passed to it.
                    promoResponse=response;
                    trackPromoResult(EventLabel.SUCCESS);
                    new AssignGodparentCompletionTask(getContext(), getAccount(), syncListener)
                            .execute(new MetaAccountResponse[]{response});
                }
            };

    /**
     * Both outcomes of the completion task notify the listener, so the mapped result reaches it
     * even when the task fails.
     */
    private final CompletionTask.CompletionListener syncListener = new CompletionTask.CompletionListener() {
        private void notifyListener() {
            // With no listener set, the result is dropped and no mapping is done.
            if (listener != null) {
                Context context = getContext();
                PromoCodeMapper promoCodeMapper = new PromoCodeMapper(
                        new ContextCurrencyFormatter(context),
                        new ContextDateFormatter(context),
                        new AndroidStringResolver(context));
                listener.onPromoResult(promoCodeMapper.call(promoResponse));
            }
        }

        @Override
        public void onSuccess() {
            notifyListener();
        }

        @Override
        public void onFailure() {
            notifyListener();
        }
    };

    /**
     * Create a new {@link PromoCodeFragment}.
     * {@code promoCode} is used to prefill the promo code field.
     */
    public static PromoCodeFragment newInstance(final String promoCode) {
        final PromoCodeFragment fragment = new PromoCodeFragment();

        final Bundle arguments = new Bundle();
        arguments.putString("arg:promoCode", promoCode);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Update the fragment's loading state.
     */
    private void setLoading(boolean loading) {
        // Calls with the current value do nothing, so the progress indicator and done bar are only
        // touched on a real change.
        if (this.loading != loading) {
            this.loading = loading;

            updateLoadingState();
            updateDoneBar();
        }
    }

    /**
     * Update the fragment's loading state to reflect the value of {@link #loading} fields.
     */
    private void updateLoadingState() {
        final BaseActivity activity = getCaptainActivity();
        if (activity != null) {
            if (loading) {
                activity.showProgress();
            } else {
                activity.hideProgress();
            }
        }
    }

    /**
     * Update the {@link DiscardDoneBar} of the activity.
     */
    private void updateDoneBar() {
        // The code field exists only between onViewCreated and onDestroyView, so updates arriving
        // while there is no view stop here.
        if (getView() == null) {
            return;
        }

        final DiscardDoneBar discardDoneBar = getCaptainActivity().getDiscardDoneBar();

        discardDoneBar.setLoading(loading);
        // Done is enabled only when the field has text, and the field itself is locked while a
        // request runs.
        discardDoneBar.setDoneEnabled(invitationCodeEdit.hasText());

        invitationCodeEdit.setEnabled(!loading);
    }

    // Overrides.

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("account", "promocode");
    }

    @Override
    public void onUserUpdated(final User user) {
        super.onUserUpdated(user);

        this.user = user;
        updateDoneBar();
    }

    // UI callbacks.

    public void submitPromoCode() {
        // Ignored while a request is in flight or before a user is known, which prevents duplicate
        // submissions.
        if (loading || user == null) {
            return;
        }

        final String promoCode = invitationCodeEdit.getTextAsString();
        final UserRequest.UserBuilder promoCodeBuilder = UserRequest.builder()
                .setGodparentToken(promoCode);

        // Loading is set before enqueueing so the done bar and field are locked for the whole
        // request.
        setLoading(true);
        getAccount().getApiClient().updateUser(promoCodeBuilder.build())
                .enqueue(promoCallback);
    }

    // Lifecycle.

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reapplies the retained loading flag to a newly created activity, so progress stays
        // visible if a request outlived the previous one.
        updateLoadingState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        promoCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_godparent, container, false /* attachToRoot */);
    }

    @Override
    public void onDestroyView() {
        // The watcher is removed and the field cleared so the retained fragment holds no reference
        // to the destroyed view.
        invitationCodeEdit.removeTextWatcher(textWatcher);
        invitationCodeEdit = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        promoCallback.detach();

        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        invitationCodeEdit = (FloatingHintEditText) view.findViewById(R.id.invitation_code);
        invitationCodeEdit.addTextWatcher(textWatcher);

        final Account2 account = getAccount();
        if (account.hasUser()) {
            user = account.getUser();
        }

        // Requires the arguments bundle set by newInstance.
        promoCode = getArguments().getString("arg:promoCode");

        invitationCodeEdit.setText(promoCode);
        invitationCodeEdit.moveCursorToEnd();

        // Only a prefilled code, as passed to newInstance, is tracked as a deeplink event.
        if(promoCode != null) {
            GoogleAnalyticsTracker.getInstance(getContext())
                    .trackEvent(EventCategory.DEEPLINK, EventAction.PROMO_CODE);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Refreshes the done bar once restored field text has been applied.
        updateDoneBar();
    }

    public void setListener(PromoResultListener listener) {
        this.listener = listener;
    }

    public interface PromoResultListener {
        void onPromoResult(PromoCode promoCode);
    }
}
