/*
 * Lets the user write a reason and refuse one inquiry. Tapping the button sends the refusal to the
 * API, a successful response is handed to a completion task, and only when that task succeeds is
 * the listener told. The refusing flag is the single state behind the activity's progress and UI
 * lock and behind the field and button states; updateViews applies it. The instance is retained,
 * so the flag, the id and the callbacks outlive activity recreation, while the callback is
 * re-bound to each activity it attaches to.
 */
package com.raldatra.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.http.callback.ApiCallback;
import com.raldatra.android.http.model.request.RefusalRequest;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.sync.task.CompletionTask;
import com.raldatra.android.sync.task.InquiryCompletionTask;
import com.raldatra.android.text.SimpleTextWatcher;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.FloatingHintEditText;
import com.raldatra.android.widget.ProgressButton;

/**
 * Allows the user to refuse the specified inquiry, giving a reason.
 */
public final class RefuseInquiryFragment extends BaseFragment2 {

    /**
     * Called only after both the API call and the completion task succeed.
     */
    public interface OnRefusedListener {

        /**
         * Called once the refusal was successfully processed.
         *
         * @param inquiryId the id of the refused inquiry.
         */
        void onRefused(String inquiryId);
    }

    private OnRefusedListener listener;

    private String inquiryId;
    private FloatingHintEditText reasonField;
    private ProgressButton refuseButton;

    /**
     * True from submit until the request fails or the completion task ends.
     */
    private boolean refusing;

    /**
     * Re-runs updateViews on each edit so the button turns on or off as the reason field gains or
     * loses text.
     */
    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            updateViews();
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            submit();
        }
    };

    /**
     * A failed request ends the refusal here; after a success, refusing stays true until the
     * completion task reports back.
     */
    private final ApiCallback<InquiryResponse> responseCallback = new ApiCallback<InquiryResponse>() {

        @Override
        protected void onRequestFinished(boolean success) {
            if (!success) {
                setRefusing(false);
            }
        }

        @Override
        protected void handleResponse(InquiryResponse response, retrofit2.Response raw) {
            // The task is given the application context, so it does not hold onto an activity that
            // may be recreated while it runs.
            new InquiryCompletionTask(getApplicationContext(), getApp().getAccount(), taskListener)
                    .execute(response);
        }
    };

    /**
     * Both outcomes clear refusing; on success the UI is unlocked before the listener hears of the
     * refusal.
     */
    private final CompletionTask.CompletionListener taskListener = new CompletionTask.CompletionListener() {

        @Override
        public void onFailure() {
            setRefusing(false);
        }

        @Override
        public void onSuccess() {
            setRefusing(false);

            if (listener != null) {
                listener.onRefused(inquiryId);
            }
        }
    };

    /**
     * Any non-empty text counts, so a reason made only of spaces is still accepted.
     */
    private boolean hasReason() {
        return !TextUtils.isEmpty(reasonField.getText());
    }

    public static RefuseInquiryFragment newInstance(String inquiryId) {
        RefuseInquiryFragment fragment = new RefuseInquiryFragment();

        Bundle bundle = new Bundle();
        bundle.putString("arg:inquiryId", inquiryId);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does nothing without a reason; otherwise it locks the UI before the call is queued, so the
     * button is disabled while the request runs.
     */
    private void submit() {
        if (!hasReason()) {
            return;
        }

        setRefusing(true);

        RefusalRequest request = RefusalRequest.builder()
                .setRefusalReason(reasonField.getText().toString())
                .build();
        getAccount().getApi().refuseInquiry(inquiryId, request).enqueue(responseCallback);
    }

    /**
     * Calls updateViews only when the value really changes, so repeated false calls do not hide
     * progress or unlock again.
     */
    private void setRefusing(boolean refusing) {
        if (this.refusing != refusing) {
            this.refusing = refusing;
            updateViews();
        }
    }

    /**
     * The activity part and the view part are guarded apart because the retained fragment can
     * outlive either; the button needs both no refusal running and a reason.
     */
    private void updateViews() {
        BaseActivity activity = getCaptainActivity();
        if (activity != null) {
            if (refusing) {
                activity.showProgress();
                activity.lockUi();
            } else {
                activity.hideProgress();
                activity.unlockUi();
            }
        }

        if (getView() != null) {
            reasonField.setEnabled(!refusing);
            refuseButton.setEnabled(!refusing && hasReason());
            refuseButton.setIsLoading(refusing);
        }
    }

    @Override
    public TrackingPath getTrackingScreen() {
        return TrackingPath.of("cart", "inquiries", "options", "refuse");
    }

    /**
     * Paired with detach in onDetach, so a response is delivered through whichever activity is
     * attached at that time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        responseCallback.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inquiryId = getArguments().getString("arg:inquiryId");

        // Retaining keeps refusing and the pending callbacks when the activity is recreated;
        // onCreate then does not run again, so inquiryId is read only once.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inquiry_refuse, container, false);
    }

    @Override
    public void onDestroyView() {
        // Takes the watcher off the old field before the view references are dropped, so the
        // discarded field no longer calls back into this retained fragment.
        reasonField.removeTextWatcher(textWatcher);
        reasonField = null;
        refuseButton = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        responseCallback.detach();
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reasonField = (FloatingHintEditText) view.findViewById(R.id.field_refusal_reason);
        reasonField.addTextWatcher(textWatcher);

        refuseButton = (ProgressButton) view.findViewById(R.id.refuse_inquiry);
        refuseButton.setOnClickListener(clickListener);
    }

    /**
     * Runs after the field's saved text is restored, so the button and progress match both the
     * restored reason and a refusal that may still be running.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        updateViews();
    }

    public void setOnRefusedListener(OnRefusedListener listener) {
        this.listener = listener;
    }
}
