/*
 * Shows one inquiry: a header naming the requester and the reason, one row for each PNR option,
 * and the earliest expiry together with a refuse button. The inquiry id comes in through the
 * fragment arguments and is read in onCreate. That id drives a loader started in
 * onActivityCreated. Each load result or reset is stored in the inquiry field and redrawn by
 * updateContent, which fills the header, the options and the expiration in turn. View references
 * are bound in onViewCreated and dropped in onDestroyView, so drawing first checks that a view
 * exists. Tapping an option opens that PNR's details, and refusing starts a separate screen whose
 * result may close the host activity.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseFragment;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.http.model.PnrModel;
import com.raldatra.android.lang.StringUtils;
import com.raldatra.android.model.TripBundle;
import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.text.style.TextSpans;
import com.raldatra.android.util.OrderedComparator;
import com.raldatra.android.util.date.DateComparisons;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.stream.Stream;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.TextViewHelper;
import com.raldatra.android.widget.listitem.InquiryOptionView;

import java.util.List;

public class InquiryDetailsFragment extends BaseFragment {

    /**
     * Column list handed to the loader through withProjection when it is created.
     */
    private static final String[] INQUIRY_COLUMNS = {"traveller_first_name", "traveller_last_name", "folder_arrival_date", "folder_arrival_station_name", "folder_arrival_station_parent_name", "folder_arrival_timezone", "folder_departure_date", "folder_departure_station_name", "folder_departure_station_parent_name", "folder_departure_timezone", "folder_direction", "pnr_cents", "pnr_currency", "pnr_is_classic", "pnr_is_selected", "pnr_messages", "pnr_ticket_expiration_date", "inquiry_created_at", "inquiry_reason", "inquiry_requester_first_name", "inquiry_requester_last_name"};

    /**
     * Read from the arguments in onCreate; an empty or missing id makes the loader factory return
     * null, so nothing is loaded.
     */
    private String inquiryId;
    /**
     * Latest loader result; it is null before the first load and after a reset, and null hides the
     * whole content container.
     */
    private TripBundle inquiry;

    private View containerView;
    private TextView headerPrimaryView;
    private TextView headerSecondaryView;
    private ViewGroup optionsContainer;
    private TextView expirationDateView;
    private View refuseButton;

    /**
     * Reused for every reason text; updateHeader clears it before handing it over, so text from an
     * earlier load is not carried into the next one.
     */
    private final SpannedBuilder dateFormatter = new SpannedBuilder();
    /**
     * Connects the account-aware loader to this screen; only the loader with id 150724 is created
     * or handled, and callbacks for any other id change nothing here.
     */
    private final LoaderManager.LoaderCallbacks<TripBundle> inquiryLoaderCallbacks = new AccountLoaderCallbacks<TripBundle>() {

        @Override
        public void onLoaderReset(Loader<TripBundle> loader) {
            super.onLoaderReset(loader);
            if (loader.getId() == 150724) {
                inquiry = null;
                updateContent();
            }
        }

        @Override
        public Account2 getAccount() {
            // The account is taken from the hosting activity at the moment the loader asks for it.
            return getCaptainActivity().getCurrentAccount();
        }

        @Override
        public Loader<TripBundle> createAccountLoader(int id, Bundle args, Account2 account) {
            // No loader is created for another id or when no inquiry id was given.
            if (id != 150724 || TextUtils.isEmpty(inquiryId)) {
                return null;
            }

            return new ProjectionLoader(getActivity(), inquiryId).withProjection(INQUIRY_COLUMNS);
        }

        @Override
        public void onLoadFinished(Loader<TripBundle> loader, TripBundle data) {
            super.onLoadFinished(loader, data);
            if (loader.getId() == 150724) {
                inquiry = data;
                updateContent();
            }
        }
    };

    /**
     * Orders instants ascending, so after sorting the first element is the earliest expiry.
     */
    private final OrderedComparator<Instant> dateComparator = new OrderedComparator<Instant>() {

        @Override
        public int compare(Instant left, Instant right) {
            return left.compareTo(right);
        }
    };

    private final InquiryOptionView.OptionClickListener optionCallback = new InquiryOptionView.OptionClickListener() {

        @Override
        public void onOptionClick(InquiryOptionView view, PnrModel pnr) {
            // Opens the details of the tapped PNR and tags the launch with this screen's tracking
            // path.
            startActivity(PnrDetailsActivity.pnrDetailsIntent(getActivity(), new TrackingContext(getTrackingScreen()), pnr.id, false));
        }
    };

    private final View.OnClickListener refuseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Request code 2008 is matched again in onActivityResult.
            startActivityForResult(InquiryRefuseActivity.inquiryRefuseIntent(getActivity(), inquiryId), 2008);
        }
    };

    /**
     * Single redraw entry point for load results and resets; each sub-step reads inquiry, so they
     * run only after the null check below.
     */
    private void updateContent() {
        // Loader callbacks can arrive while no view exists, for example after onDestroyView
        // cleared the view fields; drawing at that point would dereference those null fields.
        if (getView() == null) {
            return;
        }

        if (inquiry == null) {
            containerView.setVisibility(View.GONE);
            return;
        }

        containerView.setVisibility(View.VISIBLE);

        updateHeader();
        updateOptions();
        updateExpiration();
    }

    private void updateExpiration() {
        // Both start hidden and reappear only for a future expiry, so a past or absent date leaves
        // neither visible, even on a reload.
        expirationDateView.setVisibility(View.GONE);
        refuseButton.setVisibility(View.GONE);

        // Earliest expiration date among the inquiry's PNRs
        final Instant expiryDate = Stream.of(inquiry.getPnrs()) //
                .map(PnrModel.EXPIRATION_GETTER) //
                .sorted(dateComparator) //
                .findFirst();

        // Example: with expiries at 18:00 today and 09:00 tomorrow, sorting puts 18:00 first; once
        // 18:00 has passed nothing is shown, even though the later one is still open.
        if (expiryDate != null && expiryDate.isInFuture()) {
            TextViewHelper.setTextOrHide(expirationDateView, buildExpirationText(getActivity(), expiryDate));
            refuseButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateHeader() {
        final FragmentActivity activity = getActivity();
        // The requester's full name fills the requester placeholder of the header string, and the
        // result is parsed as HTML so that markup in the resource is rendered as styling.
        headerPrimaryView.setText(HtmlUtils.fromHtml(PlaceholderText.fromResource(activity, R.string.ui_inquiries_details_header).put("requester", inquiry.getRequester().getFullName()).format()));
        headerSecondaryView.setText(inquiry.getInquiry().getReasonText(activity, dateFormatter.clear()));
    }

    private void updateOptions() {
        final FragmentActivity activity = getActivity();
        final ViewGroup container = optionsContainer;
        // Removes rows from an earlier load so that a reload does not append a second set.
        container.removeAllViews();

        final List<PnrModel> pnrs = inquiry.getPnrs();
        for (int i = 0, size = pnrs.size(); i < size; i++) {
            final PnrModel pnr = pnrs.get(i);
            final InquiryOptionView option = InquiryOptionView.inflate(activity, container);
            option.setCallback(optionCallback);
            // Positions are 1-based and passed with the total: three PNRs bind as 1 of 3, 2 of 3
            // and 3 of 3.
            option.bind(inquiry, pnr, i + 1, size);
            container.addView(option);
        }
    }

    /**
     * Picks one of three wordings: expiring today, expiring tomorrow, or any other weekday and
     * day, each with the hour and minute.
     */
    private static CharSequence buildExpirationText(Context context, Instant expiration) {
        // The hour-and-minute text is computed once and shared by all three wordings.
        final String expirationTime = DateFormatter.formatHourMinute(context, expiration);

        if (DateComparisons.isToday(expiration)) {
            final CharSequence expirationDateTime = StringUtils.wrap(PlaceholderText.fromResource(context, R.string.ui_inquiries_details_availableUntilTodayDateTime).put("expirationTime", expirationTime).format());
            final CharSequence expirationText = PlaceholderText.fromResource(context, R.string.ui_inquiries_details_availableUntilToday).put("expirationDateTime", expirationDateTime).build();
            // Finds where the wrapped date-time landed inside the sentence so the highlight covers
            // exactly that part; for example, if it starts at 20 and is 8 characters long, the
            // span runs from 20 to 28.
            final int index = TextUtils.indexOf(expirationText, expirationDateTime);

            final SpannableStringBuilder spannable = new SpannableStringBuilder(expirationText);
            spannable.setSpan(TextSpans.highlightBackgroundSpan(), index, index + expirationDateTime.length(), 0);

            return spannable;
        }

        // Tomorrow inserts the time the same way but adds no highlight.
        if (DateComparisons.isTomorrow(expiration)) {
            final String expirationDateTime = StringUtils.wrap(PlaceholderText.fromResource(context, R.string.ui_inquiries_details_availableUntilTomorrowDateTime).put("expirationTime", expirationTime).format());
            return PlaceholderText.fromResource(context, R.string.ui_inquiries_details_availableUntilTomorrow).put("expirationDateTime", expirationDateTime).build();
        }

        // Any later day uses the short weekday and day, with the date and the time wrapped
        // separately.
        final String expirationDate = DateFormatter.formatShortWeekdayDay(context, expiration);
        return PlaceholderText.fromResource(context, R.string.ui_inquiries_details_availableUntilX).put("expirationDate", StringUtils.wrap(expirationDate)).put("expirationTime", StringUtils.wrap(expirationTime)).build();
    }

    public static InquiryDetailsFragment newInstance(String inquiryId) {
        final InquiryDetailsFragment fragment = new InquiryDetailsFragment();

        final Bundle arguments = new Bundle();
        // onCreate reads this same key back.
        arguments.putString("arg:inquiryId", inquiryId);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public TrackingPath getTrackingScreen() {
        // Also used to build the tracking context for the PNR details launch.
        return TrackingPath.of("cart", "inquiries", "options");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts or reconnects to the inquiry loader; its callbacks then fill or clear the
        // content.
        getLoaderManager().initLoader(150724, null, inquiryLoaderCallbacks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2008:
                // Only result code 30815 from the refuse screen closes the host activity; any
                // other result leaves this screen open.
                if (resultCode == 30815) {
                    getActivity().finish();
                }
                break;
            default:
                // Request codes not issued here are passed to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        inquiryId = args.getString("arg:inquiryId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inquiry_details, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases the view references; once the view is gone, updateContent stops at its getView
        // check.
        containerView = null;
        headerPrimaryView = null;
        headerSecondaryView = null;
        optionsContainer = null;
        expirationDateView = null;
        refuseButton = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        containerView = view.findViewById(R.id.container);
        headerPrimaryView = (TextView) view.findViewById(R.id.header_primary);
        headerSecondaryView = (TextView) view.findViewById(R.id.header_secondary);
        optionsContainer = (ViewGroup) view.findViewById(R.id.options_container);
        expirationDateView = (TextView) view.findViewById(R.id.expiration_date);
        refuseButton = view.findViewById(R.id.refuse_inquiry);
        // The refuse click always sends the inquiryId field, so it refers to the inquiry given in
        // the arguments.
        refuseButton.setOnClickListener(refuseClickListener);
    }
}
