/*
 * Shows the fare conditions for one booking record and a chosen set of travellers, loaded in the
 * background. onCreate reads the record id, the traveller ids and the tracking context from the
 * arguments that newInstance builds. onActivityCreated starts the loader, and its result is stored
 * in pnr and rendered by updateContent. Rendering takes the tickets of the first selected
 * traveller and adds either one condition card per ticket, each labelled with its train, or a
 * single unlabelled card taken from the first ticket. It also sets the action bar title to the
 * joined traveller names. A null model or an empty ticket list finishes the host activity.
 */
package com.raldatra.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountLoaderCallbacks;
import com.raldatra.android.app.BaseActivity;
import com.raldatra.android.app.BaseFragment2;
import com.raldatra.android.http.model.Condition;
import com.raldatra.android.http.model.Stations;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.Traveller;
import com.raldatra.android.model.OrderBookingModel;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.StringUtils;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.tracking.TrackingContext;
import com.raldatra.android.util.tracking.TrackingPath;
import com.raldatra.android.widget.TextViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConditionsFragment extends BaseFragment2 {

    /**
     * Holds the condition cards. It is set in onViewCreated and cleared in onDestroyView, and it
     * is only touched after updateContent has checked that a view exists.
     */
    private ViewGroup container;

    private TrackingContext sourceTracking;
    private String pnrId;
    private List<String> travellerIds;

    /**
     * The latest model delivered by the loader; null before the first load and after a reset.
     */
    private OrderBookingModel pnr;

    /**
     * Handles only the loader id passed to initLoader; any other id is ignored on reset and on
     * finish.
     */
    private final LoaderManager.LoaderCallbacks<OrderBookingModel> loaderCallbacks = new AccountLoaderCallbacks<OrderBookingModel>() {

        @Override
        public void onLoaderReset(Loader<OrderBookingModel> loader) {
            super.onLoaderReset(loader);

            switch (loader.getId()) {
                case 130789:
                    // On reset the model is dropped without re-rendering, so cards already shown
                    // stay until the next load finishes.
                    pnr = null;
                    break;
            }
        }

        @Override
        public Account2 getAccount() {
            return getCaptainActivity().getAccount();
        }

        @Override
        public Loader<OrderBookingModel> createLoader(int id, Bundle args) {
            // Both factory callbacks return the same loader for this id and null for any other id,
            // so the result is the same whichever one the base class calls.
            switch (id) {
                case 130789:
                    return buildLoader();
            }

            return null;
        }

        @Override
        public Loader<OrderBookingModel> createAccountLoader(int id, Bundle args, Account2 account) {
            switch (id) {
                case 130789:
                    return buildLoader();
            }

            return null;
        }

        // Reads the record named by pnrId, limited to the conditionColumns projection. pnrId is
        // set in onCreate, which runs before onActivityCreated starts the loader.
        public Loader<OrderBookingModel> buildLoader() {
            return new FilteredRecordLoader(getContext(), pnrId)
                    .withProjection(conditionColumns);
        }

        @Override
        public void onLoadFinished(Loader<OrderBookingModel> loader, OrderBookingModel data) {
            super.onLoadFinished(loader, data);

            switch (loader.getId()) {
                case 130789:
                    // The model is stored before rendering because updateContent and its helpers
                    // read pnr directly rather than taking it as a parameter.
                    pnr = data;
                    updateContent();
                    break;
            }
        }
    };

    @Override
    public TrackingPath getTrackingScreen() {
        // Extends the caller's tracking path with a conditions step and reuses the caller's label.
        // sourceTracking comes from the arguments read in onCreate.
        return sourceTracking.getPath().append("conditions");
    }

    @Override
    public String getTrackingLabel() {
        return sourceTracking.getLabel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point onViewCreated has run, so a result delivered straight away already finds
        // container set.
        getLoaderManager().initLoader(130789, null, loaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // These keys must match the ones written by newInstance; getArguments is non-null only
        // when the fragment was built through that factory.
        pnrId = args.getString("arg:pnrId");
        sourceTracking = args.getParcelable("arg:sourceTracking");
        travellerIds = args.getStringArrayList("arg:travellerIds");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conditions, container, false);
    }

    @Override
    public void onDestroyView() {
        container = null;

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = (ViewGroup) view.findViewById(R.id.container);
    }

    private void updateContent() {
        // With no view, nothing is rendered and the loaded model simply stays in pnr.
        if (getView() == null) {
            return;
        }

        if (pnr == null) {
            // There is nothing to show without a model, so the host activity is closed.
            getActivity().finish();
            return;
        }

        // Travellers are looked up by the ids passed in. Only the first traveller's tickets drive
        // the cards, while every traveller appears in the title.
        final List<Traveller> travellers = pnr.getFaresById(travellerIds);
        final List<TrainSegment> tickets = pnr.getTicketsOfFare(travellers.get(0));

        updateTitle(travellers);
        showConditions(tickets);
    }

    private void showConditions(List<TrainSegment> tickets) {
        // Earlier cards are cleared first so that a repeated load does not duplicate them.
        container.removeAllViews();

        // When Stations.hasMultipleStations returns true, each ticket gets its own labelled card;
        // otherwise one card stands for the whole list.
        if (Stations.hasMultipleStations(tickets, pnr)) {
            addConditionViews(tickets);
        } else {
            addFallbackCondition(tickets);
        }
    }

    private void addConditionViews(List<TrainSegment> tickets) {
        for (TrainSegment ticket : tickets) {
            // A ticket whose conditionId resolves to no condition is skipped, so there can be
            // fewer cards than tickets, or none at all.
            final Condition condition = pnr.getInsurance(ticket.conditionId);
            if (condition != null) {
                container.addView(createConditionView(container, condition, ticket));
            }
        }
    }

    private void addFallbackCondition(List<TrainSegment> tickets) {
        // With no ticket there is no conditionId to read, so the activity is finished instead.
        if (tickets.isEmpty()) {
            getActivity().finish();
            return;
        }

        final Condition condition = pnr.getInsurance(tickets.get(0).conditionId);
        if (condition != null) {
            // Passing null as the ticket makes the card heading show only the condition name.
            container.addView(createConditionView(container, condition, null));
        }
    }

    /**
     * Inflates one card. With a ticket, the heading is the ui_condition_train template filled with
     * the condition name and the train label; without one, it is the bare condition name. Each
     * long-description entry then becomes a nested part view, added in list order.
     */
    private View createConditionView(ViewGroup parent, Condition condition, TrainSegment ticket) {
        final Context context = getContext();
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.condition_view, parent, false);

        final TextView nameView = (TextView) view.findViewById(R.id.name);
        final ViewGroup partsContainer = (ViewGroup) view.findViewById(R.id.description_part_container);

        if (ticket == null) {
            nameView.setText(condition.name);
        } else {
            nameView.setText(PlaceholderText
                    .fromResource(context, R.string.ui_condition_train)
                    .put("conditionName", condition.name)
                    .put("trainDescription", ticket.getTrainLabel())
                    .build());
        }

        for (Condition.ConditionDescription description : condition.longDescription) {
            partsContainer.addView(createConditionPartView(partsContainer, description));
        }

        return view;
    }

    private View createConditionPartView(ViewGroup parent, Condition.ConditionDescription description) {
        // Inflated with the parent so layout params apply, but not attached; the caller adds the
        // returned view.
        final View view = LayoutInflater.from(getContext())
                .inflate(R.layout.condition_description_part_view, parent, false);

        final TextView titleView = (TextView) view.findViewById(R.id.title);
        final TextView bodyView = (TextView) view.findViewById(R.id.body);

        TextViewHelper.setTextOrHide(titleView, description.title);
        TextViewHelper.setTextOrHide(bodyView, description.body);

        return view;
    }

    private void updateTitle(List<Traveller> travellers) {
        // Without a host activity there is no action bar to update, so the title is left
        // unchanged.
        final BaseActivity activity = getCaptainActivity();
        if (activity == null) {
            return;
        }

        // Each traveller maps to the name produced by Stations.disambiguateNames. The list below
        // keeps the traveller order, so the title follows the order returned by getFaresById.
        final Map<Traveller, String> disambiguatedNames = Stations.disambiguateNames(travellers);

        final List<String> formattedNames = new ArrayList<>();
        for (Traveller traveller : travellers) {
            formattedNames.add(disambiguatedNames.get(traveller));
        }

        final String travellerNames = StringUtils.joinList(getContext(), formattedNames);

        final CharSequence title = PlaceholderText
                .fromResource(getContext(), R.string.ui_condition_name)
                .put("name", travellerNames)
                .build();

        activity.getSupportActionBar().setTitle(title);
    }

    /**
     * Columns handed to the loader's projection: segment departure time and train, the condition
     * texts, and the traveller names.
     */
    private static final String[] conditionColumns = {
            "segment_departure_date",
            "segment_departure_timezone",
            "segment_train_name",
            "segment_train_number",
            "condition_name",
            "condition_digest",
            "condition_long_description",
            "traveller_first_name",
            "traveller_last_name",
    };

    /**
     * Builds the argument bundle that onCreate reads back. travellerIds goes through
     * ListUtils.asArrayList because putStringArrayList takes an ArrayList.
     */
    public static ConditionsFragment newInstance(String pnrId, List<String> travellerIds, TrackingContext sourceTracking) {
        final ConditionsFragment fragment = new ConditionsFragment();

        final Bundle args = new Bundle();
        args.putString("arg:pnrId", pnrId);
        args.putParcelable("arg:sourceTracking", sourceTracking);
        args.putStringArrayList("arg:travellerIds", ListUtils.asArrayList(travellerIds));
        fragment.setArguments(args);

        return fragment;
    }
}
